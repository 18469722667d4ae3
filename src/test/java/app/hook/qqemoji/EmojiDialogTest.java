/*
 * Robolectric tests drive EmojiDialog as a user would inside a QQ chat. They cover searching each
 * source, paging by dragging to the bottom, dropping stale answers, tapping to send, long-press
 * preview, starring, and every menu item. Each test resets the settings, starts the server and
 * opens a new dialog. The helpers find views by tag, count search requests, and wait until every
 * visible cell shows its expected image. parsesEachSourcesAnswer calls the private parser directly
 * through reflection.
 */
package app.hook.qqemoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mobileqq.activity.ChatActivityFacade;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifImageView;
import standin.Starts;
import standin.WebStandIn;
import x.hook.qqemoji.model.EmojiModel;
import x.hook.qqemoji.model.SettingModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiDialogTest {
    /**
     * The index in this array is the source number, 0 to 2, as saved in SettingModel.source.
     */
    private static final String[] HOSTS = {"www.doutula.com", "op.xuanbiaoqing.com", "api.jiefu.tv"};

    private WebStandIn web;
    private EmojiDialog dialog;

    @Before
    public void openDialog() throws Throwable {
        // Settings are reset first, so every test starts on source 0 with the default options.
        SettingStore.getInstance().save(new SettingModel());
        web = WebStandIn.start();
        dialog = InQQ.openDialog();
    }

    @After
    public void stopWeb() throws Exception {
        web.stop();
    }

    private <T extends View> T view(String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    private GridView grid() {
        return view("grid_view");
    }

    private EmojiModel model(int position) {
        return (EmojiModel) grid().getItemAtPosition(position);
    }

    private void search(String keyword) {
        EditText edit = view("search_edit");
        edit.setText(keyword);
        view("search_icon").performClick();
    }

    private void useSource(int source) {
        SettingModel setting = SettingStore.getInstance().getSetting();
        setting.source = source;
        SettingStore.getInstance().save(setting);
    }

    /** The search API requests that the stand-in server has answered. */
    private int searches() {
        // Image downloads have "/img/" in their path, so only the other requests, the search API
        // calls, are counted.
        int searches = 0;
        for (String request : web.requests) {
            searches += request.contains("/img/") ? 0 : 1;
        }
        return searches;
    }

    private static byte[] catalogue(String url) throws Exception {
        // The expected image file is named by the URL's last path segment; for example,
        // ".../img/a.gif" maps to "/catalogue/a.gif".
        try (InputStream in = WebStandIn.class.getResourceAsStream("/catalogue/" + url.substring(url.lastIndexOf('/') + 1))) {
            return in.readAllBytes();
        }
    }

    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** True when every cell on screen shows its catalogue image. */
    private boolean cellsLoaded() throws Exception {
        GridView grid = grid();
        // An empty grid counts as not loaded, so a wait does not succeed before any results are
        // laid out.
        if (grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child i of the grid shows adapter position firstVisible + i.
            byte[] image = catalogue(model(grid.getFirstVisiblePosition() + i).mUrl);
            Bitmap bitmap = shown(grid.getChildAt(i).findViewById(R.id.image));
            // sameAs compares the shown bitmap pixel by pixel with the decoded catalogue image.
            if (bitmap == null || !bitmap.sameAs(BitmapFactory.decodeByteArray(image, 0, image.length))) {
                return false;
            }
        }
        return true;
    }

    /** Waits until the grid holds the source's results, each cell on screen with its image. */
    private void waitForCells(int count, int source) throws InterruptedException {
        InQQ.waitFor(() -> {
            try {
                // The host check rejects an earlier source's results that still happen to have the
                // same count.
                return grid().getCount() == count && model(0).mUrl.contains(HOSTS[source]) && cellsLoaded();
            } catch (Exception e) {
                // The checked exception is rethrown as an AssertionError so the test fails instead
                // of waiting until the timeout.
                throw new AssertionError(e);
            }
        });
    }

    /** A slow drag up by the grid's height from its last cell, which stops before the finger lifts. */
    private void dragToBottom() throws InterruptedException {
        GridView grid = grid();
        // The drag starts at the centre of the last visible cell.
        View last = grid.getChildAt(grid.getChildCount() - 1);
        long down = SystemClock.uptimeMillis();
        float x = last.getLeft() + last.getWidth() / 2f;
        float y = (last.getTop() + last.getBottom()) / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, each of one twentieth of the grid's height at 20 ms apart, add up to
        // exactly one grid height upward.
        for (int i = 1; i <= 20; i++) {
            y -= grid.getHeight() / 20f;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A final move at the same point one second later brings the velocity to zero, so lifting
        // the finger starts no fling.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, y, 0));
        Starts.settle();
    }

    private AlertDialog menu(int item) {
        view("more_icon").performClick();
        // The more icon opens an AlertDialog list, and the item is clicked by its index.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        return menu;
    }

    @Test
    public void searchFillsGridFromEachSource() throws Exception {
        for (int source = 0; source < 3; source++) {
            useSource(source);
            EditText edit = view("search_edit");
            edit.setText("猫");
            // The keyboard's search action is used here instead of the search icon, so that path
            // is covered too.
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitForCells(3, source);
            GridView grid = grid();
            for (int i = 0; i < 3; i++) {
                // Only source 0 uses https.
                assertTrue(model(i).mUrl.startsWith("http" + (source == 0 ? "s" : "") + "://" + HOSTS[source] + "/img/"));
                // The GIF badge is visible exactly when the URL ends in ".gif".
                assertEquals(model(i).mUrl.endsWith(".gif"), grid.getChildAt(i).findViewById(R.id.gif_icon).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void emptyBoxDoesNothingAndStaleAnswerIsDropped() throws Exception {
        // An empty keyword sends no request and leaves the icon row visible.
        search("");
        Starts.settle();
        assertEquals(0, searches());
        assertEquals(View.VISIBLE, view("icon_layout").getVisibility());

        search("哈哈");
        // The dialog switches to the empty collection before the search answer arrives. The answer
        // still comes, as counted by searches() reaching 1, but the grid stays empty because that
        // answer is dropped.
        view("collection_icon").performClick();
        InQQ.waitFor(() -> searches() == 1);
        Starts.settle();
        assertEquals(0, grid().getCount());

        // With the server stopped, the search fails, so the spinner hides and a failure toast
        // appears.
        web.stop();
        search("猫");
        InQQ.waitFor(() -> view("progress_layout").getVisibility() == View.GONE);
        assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToBottomAppendsPagesUntilTheLast() throws Exception {
        // 8 matches in pages of 4; jiefu tells of no more pages only with an empty one
        int[] requests = {2, 2, 3};
        for (int source = 0; source < 3; source++) {
            useSource(source);
            int before = searches();
            search("哈哈");
            waitForCells(4, source);
            dragToBottom();
            waitForCells(8, source);
            // Further drags at the end make no more requests, and the grid stays at 8 items.
            for (int drag = 0; drag < 3; drag++) {
                dragToBottom();
            }
            assertEquals(8, grid().getCount());
            assertEquals(requests[source], searches() - before);
        }
    }

    /** Idle at the bottom while a new search, or the next page, is still on its way. */
    @Test
    public void idleAtBottomWaitsForTheAnswerInFlight() throws Exception {
        // The scroll listener is called directly, so idle events can arrive while a request is
        // still pending.
        AbsListView.OnScrollListener listener = shadowOf(grid()).getOnScrollListener();
        for (int idles = 1; idles <= 2; idles++) {
            search("哈哈");
            waitForCells(4, 0);
            // Selecting the last of the 4 cells puts the grid at its bottom.
            grid().setSelection(3);
            Starts.settle();
            if (idles == 1) {
                // On the first round, a new search for 猫 is still pending when the idle arrives.
                // The grid must end up with 猫's 3 results, with no second page of 哈哈 added.
                search("猫");
            }
            // On the second round, two idles arrive while the second page is pending. The grid
            // must end with exactly 8 items, so that page is not fetched twice.
            for (int i = 0; i < idles; i++) {
                listener.onScrollStateChanged(grid(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            waitForCells(idles == 1 ? 3 : 8, 0);
        }
    }

    @Test
    public void tapSendsEmojiToTheChatAndCloses() throws Exception {
        search("猫");
        waitForCells(3, 0);
        // SENT records each call QQ's sendPicture received, so the count taken before the tap
        // isolates this send.
        List<ChatActivityFacade.SentPicture> sent = ChatActivityFacade.SENT;
        int before = sent.size();
        grid().performItemClick(grid().getChildAt(1), 1, 0);
        InQQ.waitFor(() -> sent.size() == before + 1);

        ChatActivityFacade.SentPicture picture = sent.get(before);
        // These are the session fields the hook read from the chat activity, passed through
        // unchanged.
        assertEquals("10001", picture.selfUin);
        assertEquals(20002, picture.peerUin);
        assertEquals(0, picture.uinType);
        // The sent file is the downloaded image byte for byte.
        assertArrayEquals(catalogue(model(1).mUrl), Files.readAllBytes(new File(picture.path).toPath()));
        // The dialog closes after the send because autoClose is on by default.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressPreviewsUntilTheFingerLifts() throws Exception {
        search("猫");
        waitForCells(3, 0);
        int before = ChatActivityFacade.SENT.size();
        View cell = grid().getChildAt(0);
        long down = SystemClock.uptimeMillis();
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by a second passes the long-press timeout while the finger is
        // still down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GifImageView preview = (GifImageView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertNotNull(preview.getDrawable());

        // Lifting the finger closes the preview without sending, and the dialog stays open.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse(popup.isShowing());
        Starts.settle();
        assertEquals(before, ChatActivityFacade.SENT.size());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void starCollectsAndCollectionShowsWithoutNetwork() throws Exception {
        search("猫");
        waitForCells(3, 0);
        EmojiModel emoji = model(2);
        ImageView star = grid().getChildAt(2).findViewById(R.id.collection_icon);
        // Three taps add the emoji, remove it, and add it again, so it ends up collected.
        star.performClick();
        assertTrue(SettingStore.getInstance().load().isCollectExist(emoji));
        star.performClick();
        assertFalse(SettingStore.getInstance().load().isCollectExist(emoji));
        star.performClick();

        // Showing the collection, and then dragging to its bottom, must make no request.
        int before = web.requests.size();
        view("collection_icon").performClick();
        Starts.settle();
        assertEquals(1, grid().getCount());
        assertEquals(emoji.mUrl, model(0).mUrl);
        dragToBottom();
        assertEquals(before, web.requests.size());
    }

    @Test
    public void menuTogglesAutoClose() throws Exception {
        // Item 0 toggles autoClose from its default of on to off.
        menu(0);
        assertFalse(SettingStore.getInstance().load().autoClose);
    }

    @Test
    public void menuClearsCache() throws Exception {
        search("猫");
        waitForCells(3, 0);
        File folder = new File(Environment.getExternalStorageDirectory(), "x_emoji");
        folder.mkdirs();
        // A file placed in the module's x_emoji folder beforehand must be removed by clearing the
        // cache.
        assertTrue(new File(folder, "old").createNewFile());
        menu(1);
        assertEquals(0, folder.listFiles().length);
        // Clearing also empties ImageLoader's disk cache for the images already shown.
        assertFalse(ImageLoader.getInstance().getDiskCache().get(model(0).mUrl).exists());
    }

    @Test
    public void menuChoosesSourceAndSearchesAgain() throws Exception {
        search("猫");
        waitForCells(3, 0);
        // Item 2 opens a second list, and choosing its item 2 sets source 2. The current keyword
        // is then searched again on that source.
        AlertDialog menu = menu(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, SettingStore.getInstance().load().source);
        InQQ.waitFor(() -> grid().getCount() == 3 && model(0).mUrl.contains(HOSTS[2]));
    }

    @Test
    public void menuAboutShowsMessageOrError() throws Exception {
        menu(3);
        // A waiting dialog shows first and is replaced by the about message when the answer
        // arrives.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        InQQ.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != wait);
        assertFalse(wait.isShowing());
        assertEquals(WebStandIn.ABOUT[1][1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the server stopped, the message shows a non-empty error instead of the about text.
        web.stop();
        menu(3);
        AlertDialog failing = ShadowAlertDialog.getLatestAlertDialog();
        InQQ.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failing);
        CharSequence error = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertNotEquals(WebStandIn.ABOUT[1][1], error.toString());
        assertFalse(error.toString().isEmpty());
    }

    @Test
    public void menuShowsDonateCode() throws Exception {
        menu(4);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QrCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Each source's answer shape and more-pages signal, and empty or failed answers. */
    @Test
    public void parsesEachSourcesAnswer() throws Exception {
        // parseEmojiList(url, answer) is private, so it and the hasMore field are reached through
        // reflection.
        Method parse = EmojiDialog.class.getDeclaredMethod("parseEmojiList", String.class, String.class);
        parse.setAccessible(true);
        Field hasMore = EmojiDialog.class.getDeclaredField("hasMore");
        hasMore.setAccessible(true);
        // Each row holds a source, the raw answer, the expected item count and the expected
        // hasMore. A failed status, an empty list or unparseable text gives no items and no more
        // pages, and source 2's answer carries no page count, so any non-empty list means more.
        String[][] cases = {
                // source, answer, items, more
                {"0", "{status:1,data:{more:1,list:[{image_url:'u',desc:'d'}]}}", "1", "true"},
                {"0", "{status:1,data:{more:0,list:[{image_url:'u',desc:'d'}]}}", "1", "false"},
                {"0", "{status:0,data:{more:1,list:[{image_url:'u',desc:'d'}]}}", "0", "false"},
                {"1", "{status:true,data:{currentPage:1,totalPage:2,list:[{pic:'u',title:'d'}]}}", "1", "true"},
                {"1", "{status:true,data:{currentPage:2,totalPage:2,list:[{pic:'u',title:'d'}]}}", "1", "false"},
                {"1", "{status:true,data:{currentPage:1,totalPage:2,list:[]}}", "0", "false"},
                {"2", "{result:true,data:[{gifPath:'u',name:'d'}]}", "1", "true"},
                {"2", "{result:true,data:[]}", "0", "false"},
                {"2", "{result:false,data:[{gifPath:'u',name:'d'}]}", "0", "false"},
                {"2", "", "0", "false"},
        };
        for (String[] c : cases) {
            // hasMore is first set to the opposite of the expected value, which proves the parser
            // wrote it.
            hasMore.set(dialog, !Boolean.parseBoolean(c[3]));
            List<EmojiModel> list = (List<EmojiModel>) parse.invoke(dialog,
                    SettingModel.getUrlBySource(Integer.parseInt(c[0]), "k", 1), c[1]);
            assertEquals(c[1], Integer.parseInt(c[2]), list.size());
            assertEquals(c[1], Boolean.parseBoolean(c[3]), hasMore.get(dialog));
            if (!list.isEmpty()) {
                assertEquals("u", list.get(0).mUrl);
                assertEquals("d", list.get(0).mTitle);
            }
        }
    }
}
