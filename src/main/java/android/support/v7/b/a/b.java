package android.support.v7.b.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.b.a_2;
import android.support.v7.widget.l;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Helper class for accessing resources in a manner which is compatible across
 * Android releases.
 */
public final class b {

    // Per-thread scratch TypedValue
    private static final ThreadLocal<TypedValue> ʻ = new ThreadLocal<>();

    // Inflated color state lists, cached per context and resource id
    private static final WeakHashMap<Context, SparseArray<a>> ʼ =
            new WeakHashMap<>(0);
    private static final Object ʽ = new Object();

    /**
     * Version-safe method for getting a color state list from {@link Resources}.
     *
     * @see Resources#getColorStateList(int)
     * @see Resources#getColorStateList(int, Resources.Theme)
     */
    public static ColorStateList ʻ(Context context, int id) {
        // On M and later the framework resolves themed color state lists itself, so the cache and
        // the inflation below are skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(id);
        }

        // Order matters: the cache is checked first, then XML inflation. Only a successful
        // inflation is cached; the compat fallback result is never stored.
        ColorStateList result = ʾ(context, id);
        if (result == null) {
            result = ʽ(context, id);
            if (result != null) {
                ʻ(context, id, result);
            } else {
                // Otherwise fall back to the compat lookup
                result = a_2.ʼ(context, id);
            }
        }
        return result;
    }

    /**
     * Returns this thread's reusable TypedValue, creating it on first use. Callers must not hold
     * it across calls, because the next call overwrites it.
     */
    private static TypedValue ʻ() {
        TypedValue tv = ʻ.get();
        if (tv == null) {
            tv = new TypedValue();
            ʻ.set(tv);
        }
        return tv;
    }

    /**
     * Reads and writes share the ʽ lock because neither WeakHashMap nor SparseArray is
     * thread-safe. Contexts are weak keys, so a collected context drops its entries.
     */
    private static void ʻ(Context context, int resId, ColorStateList result) {
        synchronized (ʽ) {
            SparseArray<a> entries = ʼ.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                ʼ.put(context, entries);
            }
            entries.append(resId,
                    new a(result, context.getResources().getConfiguration()));
        }
    }

    public static Drawable ʼ(Context context, int resId) {
        return l.ʻ().ʻ(context, resId);
    }

    /**
     * Returns null when the resource is a plain color or when inflation throws, which sends the
     * caller to the compat fallback.
     */
    private static ColorStateList ʽ(Context context, int resId) {
        // Only non-color resources are inflated from XML as a ColorStateList
        if (!ʿ(context, resId)) {
            final Resources r = context.getResources();
            final XmlResourceParser xml = r.getXml(resId);
            try {
                return android.support.v7.b.a.a.ʻ(r, xml, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            } finally {
                xml.close();
            }
        }
        return null;
    }

    /**
     * An entry is returned only while the current Configuration equals the one it was stored with.
     * A stale entry is removed so the next lookup inflates again.
     */
    private static ColorStateList ʾ(Context context, int resId) {
        synchronized (ʽ) {
            final SparseArray<a> entries = ʼ.get(context);
            if (entries != null && entries.size() > 0) {
                final a entry = entries.get(resId);
                if (entry != null) {
                    if (entry.ʼ.equals(context.getResources().getConfiguration())) {
                        return entry.ʻ;
                    } else {
                        // If we have the wrong configuration X_X
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when the value, after following references, is a color int. Such a resource has no XML
     * to parse.
     */
    private static boolean ʿ(Context context, int resId) {
        final Resources r = context.getResources();
        final TypedValue value = ʻ();
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Cache entry pairing an inflated color state list with the configuration it was built under.
     */
    private static class a {
        final ColorStateList ʻ;
        final Configuration ʼ;

        a(ColorStateList colorStateList, Configuration configuration) {
            this.ʻ = colorStateList;
            this.ʼ = configuration;
        }
    }
}
