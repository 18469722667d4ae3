/*
 * Holds a Code, a Count and a list of results, each pairing a ver string with a msg.
 */
package x.hook.qqemoji.model;

import java.util.List;

public class DroidAboutModel {
    public int Code;
    public int Count;
    public List<ResultBean> Result;

    public static class ResultBean {
        public String ver;
        public String msg;
    }
}
