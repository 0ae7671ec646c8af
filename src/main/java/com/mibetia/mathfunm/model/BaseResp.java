package com.mibetia.mathfunm.model;

/**
 * An answer with no result: code 0 is success, any other code comes with a message.
 */
public class BaseResp {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
