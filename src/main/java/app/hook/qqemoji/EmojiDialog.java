/*
 * Shows a full-screen emoji picker dialog whose layout, bitmaps and cell views come from the
 * plugin package's resources, looked up by name. Every search, whether from the search icon, the
 * keyboard search action, the collection icon or a source change, goes through the search icon's
 * click handler. That handler builds a URL from the stored setting's source, the keyword and the
 * page, fetches it with HttpFetcher, parses it per source in parseEmojiList and installs a new
 * EmojiAdapter. Stopping a scroll at the bottom fetches the next page and appends it. The fields
 * keyword, page, url, hasMore and loadingPage link these callbacks, and url also identifies the
 * newest request so that older responses are dropped; tapping a cell passes its URL to the hook
 * module.
 */
package app.hook.qqemoji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.robv.android.xposed.XposedBridge;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import x.hook.qqemoji.model.DTLEmojiResults;
import x.hook.qqemoji.model.DroidAboutModel;
import x.hook.qqemoji.model.EmojiModel;
import x.hook.qqemoji.model.JIEFUEmojiResults;
import x.hook.qqemoji.model.SettingModel;
import x.hook.qqemoji.model.XBQEmojiResults;

/**
 * Holds the search state of one dialog. The setting from SettingStore is fetched again at each
 * action instead of being kept in a field, so a saved change affects the next action.
 */
public class EmojiDialog extends Dialog {
    /**
     * Static and shared by every dialog; it only maps response text onto the three source result
     * classes.
     */
    private static Gson gson = new Gson();

    private final Context context;
    /**
     * Context of the plugin package, used only to reach its resources; views are still inflated
     * with the host context.
     */
    private final Context pluginContext;
    private final View dialogView;
    /**
     * Both collection bitmaps are decoded once here and reused by every cell's collection toggle.
     */
    private final Bitmap collectionNormalBitmap;
    private final Bitmap collectionSelectedBitmap;
    private Bitmap gifBitmap;
    /**
     * failBitmap and loadingBitmap start null, are decoded on first use and are then shared by all
     * cells.
     */
    private Bitmap failBitmap;
    private Bitmap loadingBitmap;

    private View titleView;
    private ImageView iconView;
    private View iconLayout;
    private View progressLayout;
    private EditText searchEdit;
    private ImageView searchIcon;
    private ImageView collectionIcon;
    private ImageView moreIcon;
    private GridView gridView;
    /**
     * Preview shown while a cell is long-pressed; the grid's touch listener dismisses it and sets
     * this back to null on release or cancel.
     */
    private PopupWindow popupWindow;

    /**
     * Stays -1 until a cell is inflated after the title view has a width; then it is two fifths of
     * that width, e.g. a 1000 px title gives 400. Preview padding and placeholder borders are
     * derived from it.
     */
    private int itemSize = -1;
    /**
     * 1-based page of the current keyword; each search resets it and paging increments it.
     */
    private int page = 1;
    private String keyword;
    /**
     * URL of the most recent request; a response whose taskId differs is ignored, so only the
     * newest search or page gets applied.
     */
    private String url;
    /**
     * Written by parseEmojiList from each parsed response, and cleared for a new search or for the
     * collection view.
     */
    private boolean hasMore = false;
    /**
     * Blocks a second page request while one is pending; only the paging path sets it.
     */
    private boolean loadingPage = false;
    private EmojiAdapter adapter;


    /**
     * Wires the whole dialog: it inflates the plugin layout local_full_dialog, attaches the
     * listeners and requests the keyboard after a short delay. module, selfUid, peerID and
     * recvUinType are only handed on to loadAndSendEmoji when a cell is tapped; with a null module
     * a tap only runs the auto-close check. It throws NameNotFoundException if the plugin package
     * can't be found.
     */
    public EmojiDialog(final Context context, final EmojiHookModule module, final String selfUid, final int peerID, final int recvUinType) throws PackageManager.NameNotFoundException {
        super(context);
        this.context = context;
        // A context for the plugin package lets this dialog read that package's resources while it
        // runs inside the host app's process.
        this.pluginContext = context.createPackageContext("x.hook.qqemoji", Context.CONTEXT_IGNORE_SECURITY);
        int layoutId = pluginContext.getResources().getIdentifier("local_full_dialog", "layout", pluginContext.getPackageName());
        // The layout XML comes from the plugin's resources but is inflated with the host context,
        // so the views take the host's theme.
        dialogView = LayoutInflater.from(context).inflate(pluginContext.getResources().getLayout(layoutId), null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
        // The dialog fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        // Must run before the bitmap assignments below, because it fills iconView, searchIcon and
        // the other view fields they use.
        initViews();

        collectionNormalBitmap = BitmapFactory.decodeResource(pluginContext.getResources(), getResourceId("collection_normal", "drawable"));
        collectionSelectedBitmap = BitmapFactory.decodeResource(pluginContext.getResources(), getResourceId("collection_selected", "drawable"));
        gifBitmap = BitmapFactory.decodeResource(pluginContext.getResources(), getResourceId("gif", "drawable"));

        iconView.setImageBitmap(BitmapFactory.decodeResource(pluginContext.getResources(), getResourceId("app_icon", "drawable")));
        searchIcon.setImageBitmap(BitmapFactory.decodeResource(pluginContext.getResources(), getResourceId("search", "drawable")));
        // Central entry point for every search; other controls set the text and call performClick
        // instead of repeating this logic. An empty search box does nothing.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String searchTxt = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(searchTxt)) {
                        keyword = searchTxt;
                        iconLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        // A new search restarts at page 1, so the first paging request after it
                        // asks for page 2.
                        page = 1;
                        // No paging until this search's first page has arrived.
                        hasMore = false;
                        final SettingModel setting = SettingStore.getInstance().getSetting();
                        // url is set before either branch, so a network response still pending for
                        // an earlier search no longer matches it and is discarded, even in the
                        // collection branch.
                        url = SettingModel.getUrlBySource(setting.source, keyword, page);
                        // The fixed collection keyword skips the network and shows the stored
                        // collection list directly; the adapter keeps that list object itself, not
                        // a copy.
                        if ("收藏的表情包".equals(keyword)) {
                            hasMore = false;
                            progressLayout.setVisibility(View.GONE);
                            adapter = new EmojiAdapter(setting.collectionList);
                            gridView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            HttpFetcher.getInstance().fetchText(url, new HttpFetcher.TextCallback() {
                                @Override
                                public void onError(Exception e) {
                                    progressLayout.setVisibility(View.GONE);
                                    Toast.makeText(context, "搜索失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(String taskId, String result) {
                                    try {
                                        // Drops responses from older requests, e.g. searching
                                        // "cat" and then "dog" quickly leaves url on the dog
                                        // query, so the cat result is ignored.
                                        if (taskId.equals(url)) {
                                            // Also sets hasMore as a side effect, which decides
                                            // whether scrolling to the bottom can page this
                                            // keyword.
                                            ArrayList<EmojiModel> list = parseEmojiList(taskId, result);
                                            progressLayout.setVisibility(View.GONE);
                                            // A new search replaces the grid's adapter instead of
                                            // appending to the old results.
                                            adapter = new EmojiAdapter(list);
                                            gridView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            });
                        }

                        // Hides the keyboard after a search; getCurrentFocus is checked because
                        // the window token comes from the focused view.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        searchEdit.clearFocus();
                    }
                } catch (Throwable throwable) {
                    XposedBridge.log(throwable);
                }
            }
        });

        collectionIcon.setImageBitmap(collectionNormalBitmap);
        collectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Runs the normal search path with the collection keyword; that keyword is
                    // what sends the search handler into its collection branch.
                    searchEdit.setText("收藏的表情包");
                    searchIcon.performClick();
                } catch (Throwable throwable) {
                    XposedBridge.log(throwable);
                }
            }
        });

        moreIcon.setImageBitmap(BitmapFactory.decodeResource(pluginContext.getResources(), getResourceId("more", "drawable")));
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final SettingModel setting = SettingStore.getInstance().getSetting();
                    // The five labels map to switch cases 0 to 4 below; the first and third show
                    // the current autoClose flag and the source, the source shown 1-based, so
                    // index 0 appears as 源1.
                    DialogUtils.showList(context,
                            null,
                            new String[]{
                                    "发送成功自动关闭(" + (setting.autoClose ? "开" : "关") + ")",
                                    "清除表情缓存",
                                    "选择表情源(源" + (setting.source + 1) + ")",
                                    "关于软件",
                                    "捐赠软件"
                            }, new DialogUtils.ItemListener() {
                                @Override
                                public void onItemSelected(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // Toggled and persisted at once; the grid's tap
                                            // handler reads it again on each tap.
                                            setting.autoClose = !setting.autoClose;
                                            SettingStore.getInstance().save(setting);
                                            break;
                                        case 1:
                                            // Empties the x_emoji folder, which is also the image
                                            // loader's disk cache folder, then asks the loader to
                                            // clear its disk cache as well.
                                            deleteFiles(new File(Environment.getExternalStorageDirectory(), "x_emoji"));
                                            ImageLoader.getInstance().clearDiskCache();
                                            break;
                                        case 2:
                                            // The picked position 0, 1 or 2 is stored directly as
                                            // the source index.
                                            DialogUtils.showList(context, "点击选择", new String[]{"源1", "源2", "源3",},
                                                    new DialogUtils.ItemListener() {
                                                        @Override
                                                        public void onItemSelected(DialogInterface dialog, int which) {
                                                            setting.source = which;
                                                            SettingStore.getInstance().save(setting);
                                                            // Runs the text in the search box again with the new
                                                            // source; with an empty box nothing is fetched.
                                                            searchIcon.performClick();
                                                        }
                                                    });
                                            break;
                                        case 3:
                                            showAboutDialog();
                                            break;

                                        case 4:
                                            try {
                                                QrCodeDialog qrCodeDialog = new QrCodeDialog(context);
                                                qrCodeDialog.show();
                                            } catch (Exception ex) {
                                                XposedBridge.log(ex);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                } catch (Throwable throwable) {
                    XposedBridge.log(throwable);
                }
            }
        });

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchIcon.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the model at this position from whichever adapter is attached now.
                EmojiModel model = (EmojiModel) parent.getAdapter().getItem(position);
                if (module != null) {
                    module.loadAndSendEmoji(context, model.mUrl, selfUid, peerID, recvUinType);
                }

                final SettingModel setting = SettingStore.getInstance().getSetting();
                // Setting is read again here, so a toggle made from the menu during this dialog
                // applies to the next tap.
                if (setting.autoClose) {
                    dismiss();
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    EmojiModel model = (EmojiModel) parent.getAdapter().getItem(position);
                    // The preview reads this URL's file from the loader's disk cache instead of
                    // fetching the image again; the GIF view animates that file.
                    File file = ImageLoader.getInstance().getDiskCache().get(model.mUrl);

                    GifImageView imageView = new GifImageView(view.getContext());
                    imageView.setImageURI(Uri.fromFile(file));

                    LinearLayout pwWindowLayout = new LinearLayout(view.getContext());
                    pwWindowLayout.setBackgroundColor(Color.parseColor("#b6b6b6"));
                    pwWindowLayout.setGravity(Gravity.CENTER);
                    // A tenth of itemSize, e.g. 400 gives 40 px on each side; while itemSize is
                    // still -1, integer division makes it 0.
                    int padding = itemSize / 10;
                    pwWindowLayout.setPadding(padding, padding, padding, padding);
                    pwWindowLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));

                    // The popup is exactly the size of the pressed cell.
                    popupWindow = new PopupWindow(pwWindowLayout, view.getWidth(), view.getHeight());
                    // A cell at least one cell height below the grid top gets the popup on the
                    // space just above it; otherwise it drops below. E.g. height 200 and y 350:
                    // the offset -400 puts its top at 350 + 200 - 400 = 150.
                    if (view.getY() >= view.getHeight()) {
                        popupWindow.showAsDropDown(view, 0, -view.getHeight() * 2);
                    } else {
                        popupWindow.showAsDropDown(view);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    XposedBridge.log(throwable);
                }

                // Returning true consumes the long press, so no item click follows when the finger
                // lifts.
                return true;
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting or cancelling the touch ends the preview.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
                // Returns false so the grid still handles scrolling and clicks itself.
                return false;
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Checked only when scrolling comes to rest, not on every scroll frame.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (isScrolledToBottom(view)) {
                            // Paging only continues while the last parsed page reported more
                            // results, a search keyword exists and no page is in flight. page is
                            // incremented before the request, so a failed fetch skips that page
                            // number.
                            if (hasMore && !loadingPage && !TextUtils.isEmpty(keyword)) {
                                loadingPage = true;
                                page++;
                                final SettingModel setting = SettingStore.getInstance().getSetting();
                                url = SettingModel.getUrlBySource(setting.source, keyword, page);
                                HttpFetcher.getInstance().fetchText(url, new HttpFetcher.TextCallback() {
                                    @Override
                                    public void onError(Exception e) {
                                        loadingPage = false;
                                        Toast.makeText(context, "搜索失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(String taskId, String result) {
                                        // Cleared before the taskId check, so even a stale
                                        // response unblocks further paging.
                                        loadingPage = false;
                                        try {
                                            if (taskId.equals(url)) {
                                                ArrayList<EmojiModel> list = parseEmojiList(taskId, result);
                                                progressLayout.setVisibility(View.GONE);
                                                // An adapter normally already exists from the first
                                                // page, so new items are appended to the list it
                                                // holds.
                                                if (adapter == null) {
                                                    adapter = new EmojiAdapter(list);
                                                    gridView.setAdapter(adapter);
                                                } else {
                                                    adapter.appendItems(list);
                                                }
                                                adapter.notifyDataSetChanged();
                                            }
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Runs 100 ms later on the main thread, focusing the search box and toggling the soft
        // keyboard.
        new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
            @Override
            protected void doWork() {
                searchEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * Resolves a resource id by name in the plugin package; getIdentifier returns 0 when no
     * resource of that name and type exists.
     */
    private int getResourceId(String name, String resType) {
        return pluginContext.getResources().getIdentifier(name, resType, pluginContext.getPackageName());
    }

    /**
     * Draws the image centred on a new transparent ARGB_8888 bitmap enlarged by borderSize on
     * every side, e.g. 100x100 with border 240 becomes 580x580. The input bitmap is recycled, so
     * callers must stop using it, as the placeholder fields do by being reassigned.
     */
    private Bitmap addBorder(Bitmap bitmap, int borderSize) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bitmap.getWidth() + borderSize * 2, bitmap.getHeight() + borderSize * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawBitmap(
                bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(borderSize, borderSize, bitmap.getWidth() + borderSize, bitmap.getHeight() + borderSize),
                null);
        bitmap.recycle();
        return bmpWithBorder;
    }

    /**
     * Builds the global loader configuration: memory and disk caching on by default, an LRU memory
     * cache, an unlimited disk cache in the x_emoji folder on external storage with MD5-hashed
     * file names, and lowered thread priority. Tasks are processed last-in-first-out, so the most
     * recently requested cells load first.
     */
    public static ImageLoaderConfiguration createImageLoaderConfig(Context context) {
        final File file = new File(Environment.getExternalStorageDirectory(), "x_emoji");

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new LruMemoryCache(12582912))
                .memoryCacheSize(12582912)
                .discCacheSize(33554432)
                .discCacheFileCount(100)
                .diskCache(new UnlimitedDiskCache(file))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
    }

    /**
     * Finds the dialog's views by their tag attribute. The constructor uses these fields right
     * afterwards, so each tag has to exist in the layout.
     */
    private void initViews() {
        //初始化View控件
        iconView = dialogView.findViewWithTag("icon");
        iconLayout = dialogView.findViewWithTag("icon_layout");
        searchEdit = dialogView.findViewWithTag("search_edit");
        searchIcon = dialogView.findViewWithTag("search_icon");
        collectionIcon = dialogView.findViewWithTag("collection_icon");
        moreIcon = dialogView.findViewWithTag("more_icon");

        gridView = dialogView.findViewWithTag("grid_view");
        titleView = dialogView.findViewWithTag("title");
        progressLayout = dialogView.findViewWithTag("progress_layout");
    }


    /**
     * Deletes the direct children of path. Sub-folders go only if they are already empty, because
     * File.delete does not remove a non-empty directory. A null, missing or non-directory path is
     * ignored, since listFiles then returns null.
     */
    public static void deleteFiles(File path) {
        if (path != null && path.exists()) {
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Picks the parser from the source encoded in the request URL, not from the current setting,
     * so a response is read as the source it was asked from. It sets hasMore as a side effect and
     * returns an empty list for a null, failed or empty response. An unknown source also returns
     * an empty list but leaves hasMore unchanged; malformed JSON throws, and the callers catch it.
     */
    private ArrayList<EmojiModel> parseEmojiList(String taskId, String result) {
        ArrayList<EmojiModel> list = new ArrayList<>();
        int source = SettingModel.getSourceByUrl(taskId);
        switch (source) {
            case SettingModel.doutula:
                DTLEmojiResults dtlEmojiResults = gson.fromJson(result, DTLEmojiResults.class);
                if (dtlEmojiResults == null || dtlEmojiResults.status == 0 || dtlEmojiResults.data == null
                        || dtlEmojiResults.data.list == null || dtlEmojiResults.data.list.isEmpty()) {
                    hasMore = false;
                } else {
                    // Only more == 1 keeps paging; any other value stops it.
                    hasMore = dtlEmojiResults.data.more == 1;
                    for (DTLEmojiResults.DataBean.ListBean bean : dtlEmojiResults.data.list) {
                        EmojiModel model = new EmojiModel();
                        model.mTitle = bean.desc;
                        model.mUrl = bean.image_url;
                        list.add(model);
                    }
                }
                break;
            case SettingModel.xuanbiaoqing:
                XBQEmojiResults xbqEmojiResults = gson.fromJson(result, XBQEmojiResults.class);
                if (xbqEmojiResults == null || !xbqEmojiResults.status || xbqEmojiResults.data == null
                        || xbqEmojiResults.data.list == null || xbqEmojiResults.data.list.isEmpty()) {
                    hasMore = false;
                } else {
                    // E.g. currentPage 3 of totalPage 5 allows another page; 5 of 5 stops.
                    hasMore = xbqEmojiResults.data.currentPage < xbqEmojiResults.data.totalPage;
                    for (XBQEmojiResults.DataBean.ListBean bean : xbqEmojiResults.data.list) {
                        EmojiModel model = new EmojiModel();
                        model.mTitle = bean.title;
                        model.mUrl = bean.pic;
                        list.add(model);
                    }
                }
                break;
            case SettingModel.jiefu:
                JIEFUEmojiResults jiefuEmojiResults = gson.fromJson(result, JIEFUEmojiResults.class);
                if (jiefuEmojiResults == null || !jiefuEmojiResults.result || jiefuEmojiResults.data == null
                        || jiefuEmojiResults.data.isEmpty()) {
                    hasMore = false;
                } else {
                    // This source reports no page count, so any non-empty page allows another
                    // request; paging stops at an empty or failed response.
                    hasMore = true;
                    for (JIEFUEmojiResults.DataBean bean : jiefuEmojiResults.data) {
                        EmojiModel model = new EmojiModel();
                        model.mTitle = bean.name;
                        model.mUrl = bean.gifPath;
                        list.add(model);
                    }
                }
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Shows a wait dialog and fetches the about text with the version string "2.0". Either outcome
     * closes the wait dialog first; an error shows its message, and a success shows the msg of the
     * first result only when Code is 0 and Result is not empty.
     */
    private void showAboutDialog() {
        final AlertDialog dialog = DialogUtils.createDialog(context, "提示", "请稍后...");
        DroiClient.getInstance().fetchAbout("2.0", new DroiClient.AboutCallback() {
            @Override
            public void onError(final Exception e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                DialogUtils.showMessage(context, e.getMessage());
            }

            @Override
            public void onSuccess(final DroidAboutModel result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (result != null && result.Code == 0 && result.Result != null && !result.Result.isEmpty()) {
                    final DroidAboutModel.ResultBean about = result.Result.get(0);
                    if (about != null) {
                        DialogUtils.showMessage(context, about.msg);
                    }
                }
            }
        });
    }

    /**
     * Sets up the global ImageLoader the first time any dialog is shown; later dialogs reuse it.
     * The grid stays empty until a search, so no cell starts loading before this runs.
     */
    @Override
    public void show() {
        super.show();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(createImageLoaderConfig(context));
        }
    }

    /**
     * True only when the adapter's last item is visible and its bottom edge lies within the list's
     * height. E.g. with 20 items, last visible 19 and first visible 12, the seventh child (index
     * 7) is the one checked.
     */
    public boolean isScrolledToBottom(AbsListView listView) {
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            return (listView.getHeight() >= bottomChildView.getBottom());
        }
        return false;
    }


    /**
     * Wraps the list it is given without copying it, so appended items show after
     * notifyDataSetChanged. getView rebinds recycled cells and tags each image view with its
     * current URL, so loader callbacks for a URL the cell no longer shows are ignored.
     */
    class EmojiAdapter extends BaseAdapter {
        private ArrayList<EmojiModel> items;

        public EmojiAdapter(ArrayList<EmojiModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getModel(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SettingModel setting = SettingStore.getInstance().getSetting();
            ViewHolder holder;
            if (convertView == null) {
                // Each newly inflated cell reads the plugin's item layout; the parser is closed
                // right after inflation.
                XmlResourceParser layout = pluginContext.getResources().getLayout(getResourceId("item", "layout"));
                convertView = LayoutInflater.from(context).inflate(layout, parent, false);
                layout.close();
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(getResourceId("image", "id"));
                holder.gifIcon = convertView.findViewById(getResourceId("gif_icon", "id"));
                holder.collectionIcon = convertView.findViewById(getResourceId("collection_icon", "id"));

                holder.gifIcon.setImageBitmap(gifBitmap);

                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // Cell size is applied only once the title has a width, and itemSize is recomputed
                // for each new cell, e.g. a 1000 px title gives 400 px square images.
                if (titleView.getWidth() > 0) {
                    itemSize = titleView.getWidth() * 2 / 5;
                    params.width = params.height = itemSize;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final EmojiModel model = items.get(position);
            // Marks which URL this cell should show now; the loader callbacks below compare
            // against it because a recycled cell can still get callbacks for its previous URL.
            holder.imageView.setTag(model.mUrl);
            // Stays hidden until an image whose URL ends in .gif finishes loading.
            holder.gifIcon.setVisibility(View.GONE);

            if (setting.isCollectExist(model)) {
                holder.collectionIcon.setImageBitmap(collectionSelectedBitmap);
            } else {
                holder.collectionIcon.setImageBitmap(collectionNormalBitmap);
            }

            final ViewHolder finalHolder = holder;
            // Replaced on every bind, so it toggles the model bound now and not one from an
            // earlier bind.
            holder.collectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (setting.isCollectExist(model)) {
                        setting.removeCollect(model);
                        finalHolder.collectionIcon.setImageBitmap(collectionNormalBitmap);
                        Toast.makeText(v.getContext(), "已删除收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        setting.addCollect(model);
                        finalHolder.collectionIcon.setImageBitmap(collectionSelectedBitmap);
                        Toast.makeText(v.getContext(), "已添加收藏", Toast.LENGTH_SHORT).show();
                        // In the collection view the grid shows the setting's own list, so the
                        // grid is redrawn after an addition.
                        if ("收藏的表情包".equals(keyword)) {
                            EmojiAdapter.this.notifyDataSetChanged();
                        }
                    }
                    // Every toggle persists the whole setting.
                    SettingStore.getInstance().save(setting);
                }
            });

            // loadImage is not bound to a view; each callback applies its result to the holder by
            // hand, using the default options set in createImageLoaderConfig.
            ImageLoader.getInstance().loadImage(model.mUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(final String imageUri, View view) {
                    if (!TextUtils.isEmpty(imageUri)) {
                        final String tag = (String) finalHolder.imageView.getTag();
                        if (imageUri.equals(tag)) {
                            // Decoded once and shared by all cells. When the title already has a
                            // width it gets a border of three fifths of itemSize on each side,
                            // e.g. itemSize 400 adds 240 px, so the small icon sits in the middle
                            // of a larger image.
                            if (loadingBitmap == null) {
                                loadingBitmap = BitmapFactory.decodeResource(pluginContext.getResources(), getResourceId("loading", "drawable"));
                                if (titleView.getWidth() > 0) {
                                    loadingBitmap = addBorder(loadingBitmap, itemSize * 3 / 5);
                                }
                            }
                            finalHolder.gifIcon.setVisibility(View.GONE);
                            finalHolder.imageView.setImageBitmap(loadingBitmap);
                        }
                    }
                }

                @Override
                public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
                    if (!TextUtils.isEmpty(imageUri)) {
                        final String tag = (String) finalHolder.imageView.getTag();
                        if (imageUri.equals(tag)) {
                            if (failBitmap == null) {
                                failBitmap = BitmapFactory.decodeResource(pluginContext.getResources(), getResourceId("fail", "drawable"));
                                if (titleView.getWidth() > 0) {
                                    failBitmap = addBorder(failBitmap, itemSize * 3 / 5);
                                }
                            }
                            finalHolder.gifIcon.setVisibility(View.GONE);
                            finalHolder.imageView.setImageBitmap(failBitmap);
                        }
                    }
                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                    if (!TextUtils.isEmpty(imageUri)) {
                        final String tag = (String) finalHolder.imageView.getTag();
                        if (imageUri.equals(tag)) {
                            // The GIF badge depends only on the URL suffix.
                            if (imageUri.endsWith(".gif")) {
                                finalHolder.gifIcon.setVisibility(View.VISIBLE);
                            } else {
                                finalHolder.gifIcon.setVisibility(View.GONE);
                            }
                            finalHolder.imageView.setImageBitmap(loadedImage);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(final String imageUri, View view) {

                }
            });

            return convertView;
        }

        /**
         * Returns null when there is no list; a position outside the list throws.
         */
        public EmojiModel getModel(int position) {
            return items == null ? null : items.get(position);
        }

        /**
         * Creates the list if it is missing, then appends the page's items at the end; the caller
         * still has to call notifyDataSetChanged.
         */
        public void appendItems(ArrayList<EmojiModel> newItems) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(newItems);
        }

        /**
         * Kept in convertView's tag, so view ids are resolved only when a cell is first inflated.
         */
        private class ViewHolder {
            ImageView imageView;
            ImageView gifIcon;
            ImageView collectionIcon;
        }
    }
}
