/*
 * A shared helper for the tests loads the module into the QQ package once per Robolectric sandbox
 * and opens the emoji dialog from a chat. waitFor turns a condition polled with a timeout into a
 * failed assertion.
 */
package app.hook.qqemoji;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import standin.Starts;

/** Test helper: the module in the stand-in QQ, loaded once per sandbox as Xposed loads it once per process. */
final class InQQ {
    static final String QQ = "com.tencent.mobileqq";
    /**
     * The flag is static, so later tests in the same sandbox reuse the hooks already installed.
     */
    static boolean loaded;

    /** Opens a chat in the stand-in QQ, taps its emoticon button and returns the dialog that opens. */
    static EmojiDialog openDialog() throws Throwable {
        if (!loaded) {
            Starts.loadModule(QQ, QQ);
            loaded = true;
        }
        // Tapping the emoticon button runs the chat hook, which shows the dialog.
        Starts.openChatAndTapEmoticons();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EmojiDialog);
        return (EmojiDialog) ShadowDialog.getLatestDialog();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition gets ten seconds to hold before the assertion fails.
        assertTrue(Starts.waitUntil(condition, 10000));
    }

}
