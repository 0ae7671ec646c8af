/*
 * Models a chapter's activities in three levels. The top level holds the chapter's name and video,
 * the next its themes with order number, title and video. The last holds each theme's activities
 * with their ids, title, background, answer, URL and finished flag. Every field has only a getter,
 * so nothing in this file changes a value once the object is built.
 */
package com.mibetia.mathfunm.model;

import java.util.List;

public class ActivityListResp {
    public static class ResultBean {
        private String chapterName;
        private String chapterVideo;
        /**
         * Not initialised here, so it stays null unless filled; the nested lists behave the same
         * way.
         */
        private List<ThemeActivityRespListBean> themeActivityRespList;

        public String getChapterName() {
            return chapterName;
        }

        public String getChapterVideo() {
            return chapterVideo;
        }

        public List<ThemeActivityRespListBean> getThemeActivityRespList() {
            return themeActivityRespList;
        }

        public static class ThemeActivityRespListBean {
            private int orderNo;
            private String title;
            private String themeVideo;
            private List<ActivityRespListBean> activityRespList;

            /**
             * Returned as given; nothing here sorts the themes by it.
             */
            public int getOrderNo() {
                return orderNo;
            }

            public String getTitle() {
                return title;
            }

            public String getThemeVideo() {
                return themeVideo;
            }

            public List<ActivityRespListBean> getActivityRespList() {
                return activityRespList;
            }

            public static class ActivityRespListBean {
                private String activityId;
                private String chapterId;
                private String activityTitle;
                private String activityBackground;
                private String activityAnswer;
                private String activityUrl;
                private boolean isFinish;

                public String getActivityId() {
                    return activityId;
                }

                public String getChapterId() {
                    return chapterId;
                }

                public String getActivityTitle() {
                    return activityTitle;
                }

                public String getActivityBackground() {
                    return activityBackground;
                }

                public String getActivityAnswer() {
                    return activityAnswer;
                }

                public String getActivityUrl() {
                    return activityUrl;
                }

                /**
                 * Named isIsFinish because the boolean field is itself called isFinish; it reads
                 * false unless set.
                 */
                public boolean isIsFinish() {
                    return isFinish;
                }
            }
        }
    }
}
