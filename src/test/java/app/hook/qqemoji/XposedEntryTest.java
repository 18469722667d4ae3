package app.hook.qqemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Starts;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XposedEntryTest {

    /** Emoji dialogs that one tap on a chat's emoticon button opens: one for each hook installed. */
    private static int dialogsPerTap() throws InterruptedException {
        int before = emojiDialogsShown();
        Starts.openChatAndTapEmoticons();
        Starts.settle();
        // The difference is returned, not the total, because ShadowDialog keeps every dialog shown
        // earlier in the same test.
        return emojiDialogsShown() - before;
    }

    private static int emojiDialogsShown() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog instanceof EmojiDialog ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void hooksOnlyQQsMainProcess() throws Throwable {
        // The hooks already registered are measured instead of assumed to be zero, because the
        // hook map in XposedBridge is static.
        int hooks = dialogsPerTap();
        Starts.loadModule("com.example.other", "com.example.other");
        // Both loads name a process other than the host's main one: a foreign package, and the
        // host's :MSF process. Neither load may change the count.
        Starts.loadModule(InQQ.QQ, InQQ.QQ + ":MSF");
        assertEquals(hooks, dialogsPerTap());

        // Only a load whose package and process both equal InQQ.QQ is expected to add one dialog
        // per tap.
        Starts.loadModule(InQQ.QQ, InQQ.QQ);
        InQQ.loaded = true;
        assertEquals(hooks + 1, dialogsPerTap());
    }

    @Test
    public void chatOpensDialogWithModuleArtAndFocusedSearch() throws Throwable {
        EmojiDialog dialog = InQQ.openDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        ImageView search = root.findViewWithTag("search_icon");
        // sameAs compares size, config and every pixel, so the icon must be exactly the search
        // drawable as decoded from the app's resources.
        assertTrue(((BitmapDrawable) search.getDrawable()).getBitmap().sameAs(
                BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.search)));
        EditText edit = root.findViewWithTag("search_edit");
        InQQ.waitFor(edit::hasFocus);
    }
}
