/*
 * Keeps the emoji settings and the user's collection of saved emojis. Three int constants pick a
 * search service: getUrlBySource builds a search address for a keyword and page, and
 * getSourceByUrl maps such an address back to its constant by prefix. The collection is created
 * lazily on the first add and keeps the newest entry first. It treats two entries as the same when
 * their mUrl strings are equal.
 */
package x.hook.qqemoji.model;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class SettingModel {

    public boolean autoClose = true;
    public boolean forceSend = false;
    public ArrayList<EmojiModel> collectionList;
    public boolean isShowDialog = false;
    public boolean isAutoShowSearchDialog = false;
    /**
     * Expected to hold one of the three constants below; getUrlBySource falls back to doutula for
     * any other value.
     */
    public int source = doutula;

    public static final int doutula = 0;
    public static final int xuanbiaoqing = 1;
    public static final int jiefu = 2;

    /**
     * Any url matching none of the three prefixes yields doutula, so an unknown address cannot be
     * told apart from a doutula one; a null url throws NullPointerException from startsWith.
     */
    public static int getSourceByUrl(String url) {
        int source = doutula;
        if (url.startsWith("https://www.doutula.com/api/search?keyword=")) {
            source = doutula;
        } else if (url.startsWith("http://op.xuanbiaoqing.com/api/search/pic/?keyword=")) {
            source = xuanbiaoqing;
        } else if (url.startsWith("http://api.jiefu.tv/app2/api/dt/shareItem/search.html?keyWord=")) {
            source = jiefu;
        }
        return source;
    }


    /**
     * All three urls are built on every call, each with the keyword URL-encoded using the platform
     * default encoding and the current time appended as tmspt, so two calls never yield equal
     * strings.
     */
    public static String getUrlBySource(int source, String keyword, int pageNum) {
        String url_doutula = "https://www.doutula.com/api/search?keyword=" + URLEncoder.encode(keyword) + "&mime=0&page=" + pageNum + "&tmspt=" + System.currentTimeMillis();
        String url_xuanbiaoqing = "http://op.xuanbiaoqing.com/api/search/pic/?keyword=" + URLEncoder.encode(keyword) + "&page=" + pageNum + "&tmspt=" + System.currentTimeMillis();
        // jiefu counts pages from zero, so pageNum 1 becomes pageNum=0 here, with a fixed page
        // size of 48.
        String url_jiefu = "http://api.jiefu.tv/app2/api/dt/shareItem/search.html?keyWord=" + URLEncoder.encode(keyword) + "&pageNum=" + (pageNum - 1) + "&pageSize=48&tmspt=" + System.currentTimeMillis();
        if (source == doutula) {
            return url_doutula;
        } else if (source == xuanbiaoqing) {
            return url_xuanbiaoqing;
        } else if (source == jiefu) {
            return url_jiefu;
        }
        return url_doutula;
    }

    /**
     * Entries that are null or have no mUrl are ignored, which keeps every stored mUrl non-null
     * for the equals calls below; new urls go to index 0, and an already collected url is not
     * added again.
     */
    public void addCollect(EmojiModel emojiModel) {
        if (emojiModel == null || emojiModel.mUrl == null) {
            return;
        }
        if (null == collectionList) {
            collectionList = new ArrayList<>();
        }
        if (!isCollectExist(emojiModel)) {
            collectionList.add(0, emojiModel);
        }
    }


    public boolean isCollectExist(EmojiModel emojiModel) {
        if (null != collectionList && !collectionList.isEmpty() && emojiModel != null) {
            Iterator<EmojiModel> iterator = collectionList.iterator();
            while (iterator.hasNext()) {
                // A null mUrl in the argument gives false here, because equals(null) returns
                // false.
                if (iterator.next().mUrl.equals(emojiModel.mUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeCollect(EmojiModel emojiModel) {
        if (null != collectionList && !collectionList.isEmpty() && emojiModel != null) {
            EmojiModel target = null;
            // the last entry with the same url is removed
            for (EmojiModel collected : collectionList) {
                if (collected.mUrl.equals(emojiModel.mUrl)) {
                    target = collected;
                }
            }
            if (target != null) {
                // remove(Object) uses equals, which EmojiModel does not override, so it drops
                // exactly this instance.
                collectionList.remove(target);
            }
        }
    }
}
