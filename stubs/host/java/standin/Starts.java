// The README's starts: each does the host's part, with the web stand-in answering, and prints what
// shows. Run one with: mvn -q test -Dtest=Starts#mainActivity (or Starts#inQQ).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.mobileqq.activity.ChatActivity;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.hook.qqemoji.MainActivity;
import app.hook.qqemoji.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Starts {

    /** Lets the main thread run what the background work posts to it, for two seconds. */
    public static void settle() throws InterruptedException {
        waitUntil(() -> false, 2000);
    }

    /** Runs the main thread, and what the background work posts to it, until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        for (long waited = 0; waited < timeoutMillis; waited += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** Does what Xposed does in a starting app: loads the class named in xposed_init and hands it the app. */
    public static void loadModule(String packageName, String processName) throws Throwable {
        // Only the first line of xposed_init is read and used as it stands. Xposed instead loads
        // every class the file lists, skips blank lines and lines starting with #, and makes one
        // instance per module, not a new one for each call as here.
        BufferedReader init = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("xposed_init")));
        XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
        lpparam.packageName = packageName;
        lpparam.processName = processName;
        lpparam.classLoader = Starts.class.getClassLoader();
        ((IXposedHookLoadPackage) Class.forName(init.readLine().trim()).getDeclaredConstructor().newInstance())
                .handleLoadPackage(lpparam);
    }

    /** Opens the chat of session 10001 with 20002 in the stand-in QQ and taps its emoticon button. */
    public static ChatActivity openChatAndTapEmoticons() {
        Intent chat = new Intent().putExtra("selfUin", "10001").putExtra("peerUin", 20002).putExtra("uinType", 0);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        activity.emoticonButton.performClick();
        return activity;
    }

    @Test
    public void mainActivity() throws Throwable {
        WebStandIn web = WebStandIn.start();
        try {
            Activity activity = Robolectric.setupActivity(MainActivity.class);
            settle();
            System.out.println("MainActivity shows:");
            System.out.println("  title: " + ((TextView) activity.findViewById(R.id.title)).getText());
            System.out.println("  info:  " + ((TextView) activity.findViewById(R.id.info)).getText());
        } finally {
            web.stop();
        }
    }

    /** Loads the module as Xposed does, opens a chat and taps its emoticon button. */
    @Test
    public void inQQ() throws Throwable {
        WebStandIn web = WebStandIn.start();
        try {
            loadModule("com.tencent.mobileqq", "com.tencent.mobileqq");
            openChatAndTapEmoticons();
            settle();

            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("After a tap on the chat's emoticon button: " + (dialog != null && dialog.isShowing()
                    ? dialog.getClass().getSimpleName() + " shows" : "no dialog"));
            View root = dialog.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/emoji-dialog.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Written: " + png.getAbsolutePath());
        } finally {
            web.stop();
        }
    }
}
