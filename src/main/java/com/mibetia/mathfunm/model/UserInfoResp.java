/*
 * User info: a service end time held as a long, whether to show a buy button, and a points record.
 * UserPointResp sits beside ResultBean, not inside it, and holds the level name, the current
 * points and the level's maximum.
 */
package com.mibetia.mathfunm.model;

public class UserInfoResp {
    public static class ResultBean {
        private long serviceEndTime;
        private boolean showBuyBtn;
        private UserPointResp userPoint;

        public long getServiceEndTime() {
            return serviceEndTime;
        }

        public boolean isShowBuyBtn() {
            return showBuyBtn;
        }

        public UserPointResp getUserPoint() {
            return userPoint;
        }
    }

    public static class UserPointResp {
        private String pointLevel;
        private int currPointNum;
        private int levelMaxNum;

        public String getPointLevel() {
            return pointLevel;
        }

        public int getCurrPointNum() {
            return currPointNum;
        }

        public int getLevelMaxNum() {
            return levelMaxNum;
        }
    }
}
