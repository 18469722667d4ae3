/*
 * Robolectric test, run with native graphics, of two support classes. It checks a colour and a
 * drawable looked up by resource id. It also checks that calls made on a drawable wrapper reach
 * the drawable it was built around, and that their results can be read back from both.
 */
package app.hook.qqemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode backs the bitmaps made here with real pixel memory rather than
 * Robolectric's legacy shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportClassesTest {

    @Test
    public void resourcesByIdAndWrapperPassingCallsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // android.R.color.black is a framework colour, so its expected default is Color.BLACK in
        // any app.
        assertEquals(Color.BLACK, android.support.v7.b.a.b.ʻ(app, android.R.color.black).getDefaultColor());
        Drawable search = android.support.v7.b.a.b.ʼ(app, R.drawable.search);
        assertTrue(search instanceof BitmapDrawable);

        BitmapDrawable inner = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        android.support.v7.c.a.a wrapper = new android.support.v7.c.a.a(inner);
        assertSame(inner, wrapper.ʻ());
        // Each setter is called on the wrapper and read back from the inner drawable, so the test
        // fails if a setter stops passing through.
        wrapper.setAutoMirrored(true);
        assertTrue(inner.isAutoMirrored());
        assertTrue(wrapper.isAutoMirrored());
        wrapper.setAlpha(40);
        assertEquals(40, inner.getAlpha());
        wrapper.setBounds(1, 2, 30, 40);
        assertEquals(inner.getBounds(), wrapper.getBounds());
    }
}
