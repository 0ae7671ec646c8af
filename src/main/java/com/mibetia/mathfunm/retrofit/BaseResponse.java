package com.mibetia.mathfunm.retrofit;

/**
 * The server's envelope: code 0 is success, any other code comes with a message to show.
 */
public class BaseResponse<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
