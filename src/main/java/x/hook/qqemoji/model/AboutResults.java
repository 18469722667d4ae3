/*
 * Read-only holder for a list of records, each with a key, an objectId and a string value.
 */
package x.hook.qqemoji.model;

import java.util.ArrayList;

public class AboutResults {
    private ArrayList<ResultsBean> results;

    /**
     * Returns the stored list itself, which is null until code outside this class fills the field,
     * since there is no setter or constructor.
     */
    public ArrayList<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String key;
        private String objectId;
        private String value;

        public String getKey() {
            return key;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getValue() {
            return value;
        }
    }
}
