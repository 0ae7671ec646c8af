/*
 * Phone-code login answer, with the same fields as a password login.
 */
package com.mibetia.mathfunm.model;

public class LoginPhoneResp {
    public static class ResultBean extends CheckLoginResp.ResultBean {
    }
}
