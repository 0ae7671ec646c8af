/*
 * Empty result type: only the success or failure of account validation matters.
 */
package com.mibetia.mathfunm.model;

public class ValidAccountResp {
    public static class ResultBean {
    }
}
