/*
 * An Xposed entry point hooks QQ's chat activity so that opening the emoticon panel also opens
 * EmojiDialog for that chat's session. The dialog later calls back into loadAndSendEmoji, which
 * resolves a URL to a cached file and passes it to QQ's own picture sending. The class loader
 * saved by handleLoadPackage is shared by both steps, so the hook must be installed before any
 * send.
 */
package app.hook.qqemoji;

import android.app.Activity;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.File;
import java.io.InputStream;

/**
 * Runs in QQ's main process: opens EmojiDialog from a chat, and sends a chosen emoji to it.
 */
public class EmojiHookModule {
    private ClassLoader classLoader;

    /**
     * After QQ opens a chat's emoticon panel, the search dialog opens for that chat's session.
     */
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) {
        // loadAndSendEmoji needs this loader later to find ChatActivityFacade inside QQ.
        classLoader = lpparam.classLoader;
        XposedHelpers.findAndHookMethod("com.tencent.mobileqq.activity.ChatActivity", classLoader, "showEmoticonPanel", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                // The activity is the chat whose panel just opened. selfUin is read as a String,
                // while peerUin and uinType are read as ints, and all three are passed unchanged
                // to the send.
                Activity chat = (Activity) param.thisObject;
                new EmojiDialog(chat, EmojiHookModule.this,
                        (String) XposedHelpers.getObjectField(chat, "selfUin"),
                        XposedHelpers.getIntField(chat, "peerUin"),
                        XposedHelpers.getIntField(chat, "uinType")).show();
            }
        });
    }

    /**
     * Fetches the image into ImageLoader's disk cache, unless it is there, and hands that file to
     * QQ's picture sending for the session. Runs off the main thread; failures are logged.
     */
    public void loadAndSendEmoji(final Context context, final String url, final String selfUid, final int peerID, final int recvUinType) {
        new Thread(new SafeRunnable() {
            @Override
            protected void doWork() throws Exception {
                DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                File file = diskCache.get(url);
                // A cache miss, or an entry whose file has been deleted, leads to a fresh
                // download.
                if (file == null || !file.exists()) {
                    InputStream is = new BaseImageDownloader(context).getStream(url, null);
                    // The stream is closed even when the save fails, and that failure still
                    // propagates to SafeRunnable.
                    try {
                        diskCache.save(url, is, null);
                    } finally {
                        is.close();
                    }
                    // The saved file is read back from the cache so that its path can be sent.
                    file = diskCache.get(url);
                }
                // The send runs on this worker thread and passes the context, both ids, the
                // session type and the file path. If the cache still holds no file, getPath
                // throws, and SafeRunnable logs that.
                XposedHelpers.callStaticMethod(XposedHelpers.findClass("com.tencent.mobileqq.activity.ChatActivityFacade", classLoader),
                        "sendPicture", context, selfUid, peerID, recvUinType, file.getPath());
            }
        }).start();
    }
}
