/*
 * Holds a Code and a Result that carries the isForbid and hasImei flags plus a Msg text.
 */
package x.hook.qqemoji.model;

public class DroiModel {
    public int Code;
    public ResultBean Result;

    public static class ResultBean {
        public boolean isForbid;
        public boolean hasImei;
        public String Msg;
    }
}
