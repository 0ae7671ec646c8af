/*
 * Answer to a version check: version number, download URL, whether the update is forced, and a
 * text, all read-only once built.
 */
package com.mibetia.mathfunm.model;

public class CheckVersionResp {
    public static class ResultBean {
        private int number;
        private String url;
        private boolean force;
        private String content;

        public int getNumber() {
            return number;
        }

        public String getUrl() {
            return url;
        }

        public boolean isForce() {
            return force;
        }

        public String getContent() {
            return content;
        }
    }
}
