/*
 * One theme entry: title, detail text and activity count. The count is 0 and the texts are null
 * until set.
 */
package com.mibetia.mathfunm.model;

public class ThemeListResp {
    public static class ResultBean {
        private String title;
        private String detail;
        private int activityNum;

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public int getActivityNum() {
            return activityNum;
        }
    }
}
