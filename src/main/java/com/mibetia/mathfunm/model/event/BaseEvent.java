/*
 * An event holding one int code, fixed when the event is made.
 */
package com.mibetia.mathfunm.model.event;

public class BaseEvent {
    private int code;

    public BaseEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
