/*
 * Returns the context's colour state list for a resource id, so the context's theme applies; no
 * state is kept.
 */
package android.support.v4.b;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Context helpers, passing on to the framework.
 */
public class a_2 {

    /** The colour state list with the given resource id, themed by the context. */
    public static ColorStateList ʼ(Context context, int id) {
        return context.getColorStateList(id);
    }
}
