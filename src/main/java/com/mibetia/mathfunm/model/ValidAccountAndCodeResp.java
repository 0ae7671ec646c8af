package com.mibetia.mathfunm.model;

public class ValidAccountAndCodeResp {
    public static class ResultBean {
        /**
         * The one-time key that resets the password.
         */
        private String key;

        public String getKey() {
            return key;
        }
    }
}
