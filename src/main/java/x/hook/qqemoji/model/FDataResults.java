/*
 * Same layout as AboutResults, except that each record's value is a boolean, which reads false
 * when never set; the list and the strings stay null until filled from outside.
 */
package x.hook.qqemoji.model;

import java.util.ArrayList;

public class FDataResults {
    private ArrayList<ResultsBean> results;

    public ArrayList<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String key;
        private String objectId;
        private boolean value;

        public String getKey() {
            return key;
        }

        public String getObjectId() {
            return objectId;
        }

        public boolean getValue() {
            return value;
        }
    }
}
