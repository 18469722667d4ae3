package android.support.v7.app;

import android.app.Activity;

/**
 * Base activity of the module's screens; the framework's Activity gives all that they call.
 */
public class c extends Activity {
}
