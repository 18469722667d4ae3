/*
 * A Robolectric test checks that MainActivity shows the help title and fills its info text with
 * the server's about message, and leaves that text empty when the server is down.
 */
package app.hook.qqemoji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Starts;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void showsHelpTitleAndAboutMessageUnlessTheServiceFails() throws Throwable {
        WebStandIn web = WebStandIn.start();
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        TextView info = activity.findViewById(R.id.info);
        // The info text is filled asynchronously, so the test waits until it is non-empty.
        InQQ.waitFor(() -> info.length() > 0);
        assertEquals(WebStandIn.ABOUT[1][1], info.getText().toString());
        assertEquals("使用帮助（V2.0)", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // A second activity, opened after the server stops, must keep its info text empty once
        // pending work settles.
        web.stop();
        TextView failed = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.info);
        Starts.settle();
        assertEquals("", failed.getText().toString());
    }
}
