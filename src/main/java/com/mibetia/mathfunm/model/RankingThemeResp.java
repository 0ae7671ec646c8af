/*
 * A ranking answer: totals, the current user's own row in mine, and the ranked rows in list. Each
 * row carries rank, id, head icon, name and activity count.
 */
package com.mibetia.mathfunm.model;

import java.util.List;

public class RankingThemeResp {
    public static class ResultBean {
        private int totalNum;
        private int totalTime;
        private ListBean mine;
        private List<ListBean> list;

        public int getTotalNum() {
            return totalNum;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public ListBean getMine() {
            return mine;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One user's row; rows are the same user when their ids are equal.
         */
        public static class ListBean {
            private int orderNum;
            private String userId;
            private String headIcon;
            private String userName;
            private int activityNum;

            public int getOrderNum() {
                return orderNum;
            }

            public String getUserId() {
                return userId;
            }

            public String getHeadIcon() {
                return headIcon;
            }

            public String getUserName() {
                return userName;
            }

            public int getActivityNum() {
                return activityNum;
            }

            /**
             * Rows compare by userId alone, so mine equals the same user's row in list even when
             * other fields differ, and list.indexOf(mine) or contains(mine) can find it.
             */
            @Override
            public boolean equals(Object o) {
                return o instanceof ListBean && userId.equals(((ListBean) o).userId);
            }

            @Override
            public int hashCode() {
                // Hashes the same field that equals uses, so equal rows land together in hash sets
                // and maps.
                return userId.hashCode();
            }
        }
    }
}
