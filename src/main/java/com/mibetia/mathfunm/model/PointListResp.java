/*
 * One entry: a date held as a long and whether it was signed.
 */
package com.mibetia.mathfunm.model;

public class PointListResp {
    public static class ResultBean {
        private long currDate;
        private boolean sign;

        public long getCurrDate() {
            return currDate;
        }

        public boolean isSign() {
            return sign;
        }
    }
}
