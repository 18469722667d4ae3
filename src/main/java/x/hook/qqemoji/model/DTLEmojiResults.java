/*
 * Mirrors a paged emoji search reply: an int status, an int more and a list of items with
 * image_url, a numeric out_id and desc.
 */
package x.hook.qqemoji.model;

import java.util.ArrayList;

public class DTLEmojiResults {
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
