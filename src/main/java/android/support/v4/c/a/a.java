/*
 * Static one-line helpers that forward each call to the Drawable method of the same purpose and
 * keep no state. The overloads of ʻ differ only in their parameter types.
 */
package android.support.v4.c.a;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Drawable helpers, passing on to the framework.
 */
public final class a {

    public static void ʻ(Drawable drawable) {
        drawable.jumpToCurrentState();
    }

    /**
     * Reads the drawable's own auto-mirror flag, which ʻ(Drawable, boolean) sets.
     */
    public static boolean ʼ(Drawable drawable) {
        return drawable.isAutoMirrored();
    }

    public static void ʻ(Drawable drawable, boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    public static void ʻ(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    public static void ʻ(Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    /**
     * A packed colour int gives one tint for every state, while the ColorStateList overload lets
     * the tint follow the drawable's state.
     */
    public static void ʻ(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }

    public static void ʻ(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void ʻ(Drawable drawable, PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }
}
