/*
 * Holds one chapter of a list: id, title, activity count, background image and remark, all
 * read-only. getRemark returns the String remark typed as CharSequence, so it can go straight to a
 * text view.
 */
package com.mibetia.mathfunm.model;

public class ChapterListResp {
    public static class ResultBean {
        private String chapterId;
        private String title;
        private int activityNum;
        private String backgroundImg;
        private String remark;

        public String getChapterId() {
            return chapterId;
        }

        public String getTitle() {
            return title;
        }

        public int getActivityNum() {
            return activityNum;
        }

        public String getBackgroundImg() {
            return backgroundImg;
        }

        public CharSequence getRemark() {
            return remark;
        }
    }
}
