/*
 * An empty result type; a successful answer carries no data.
 */
package com.mibetia.mathfunm.model;

public class SignAddResp {
    public static class ResultBean {
    }
}
