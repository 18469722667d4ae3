/*
 * Read-only list of records pairing an objectId with an Imei string; with no setters, every field
 * stays null until code outside the class fills it.
 */
package x.hook.qqemoji.model;

import java.util.ArrayList;

public class ImeiResults {
    private ArrayList<ResultsBean> results;

    public ArrayList<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String objectId;
        private String Imei;

        public String getImei() {
            return Imei;
        }

        public String getObjectId() {
            return objectId;
        }

    }
}
