/*
 * Wraps a login's answer. LoginPhoneResp.ResultBean extends its ResultBean, which is why
 * LoginActivity handles both login routes with one observer and saves these fields to prefs.
 */
package com.mibetia.mathfunm.model;

public class CheckLoginResp {
    /**
     * A login's answer: the access token and the user.
     */
    public static class ResultBean {
        private String token;
        private String userId;
        private String userName;
        private String nickName;
        private String headIcon;

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadIcon() {
            return headIcon;
        }
    }
}
