package x.hook.qqemoji.model;

import java.util.List;

/**
 * Unlike the other sources, status is a boolean, and paging uses currentPage and totalPage instead
 * of more.
 */
public class XBQEmojiResults {

    public DataBean data;
    public boolean status;
    public String msg;

    public static class DataBean {

        public int currentPage;
        public int totalPage;
        public List<ListBean> list;

        public static class ListBean {

            public String awebp;
            public String dislike;
            public String id;
            public String like;
            public String pic;
            public String title;
            public String webp;
        }
    }
}
