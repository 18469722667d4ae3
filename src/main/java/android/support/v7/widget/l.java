/*
 * A single shared instance, made when the class loads, looks up drawables through the caller's
 * context so that context's theme applies.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Drawable lookup by resource id, passing on to the framework.
 */
public final class l {
    private static final l ʻ = new l();

    public static l ʻ() {
        return ʻ;
    }

    public Drawable ʻ(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
