/*
 * Holds a paged emoji reply shaped exactly like DTLEmojiResults: status, an int more, and items of
 * image_url, out_id and desc.
 */
package x.hook.qqemoji.model;

import java.util.ArrayList;

public class EmojiResults {
    public int status;
    public DataBean data;

    public static class DataBean {
        public int more;
        public ArrayList<ListBean> list;

        public static class ListBean {
            public String image_url;
            public int out_id;
            public String desc;
        }
    }
}
