/*
 * Empty result type: a feedback answer's success carries no data.
 */
package com.mibetia.mathfunm.model;

public class FeedBackResp {
    public static class ResultBean {
    }
}
