/*
 * Holds an emoji search reply: a result flag, a code string and items with name, picPath, gifPath
 * and a numeric id.
 */
package x.hook.qqemoji.model;

import java.util.List;

public class JIEFUEmojiResults {

    public boolean result;
    public String code;
    public List<DataBean> data;

    public static class DataBean {

        public String name;
        public String picPath;
        public String gifPath;
        public int id;
    }
}
