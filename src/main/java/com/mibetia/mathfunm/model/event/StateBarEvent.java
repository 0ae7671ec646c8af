/*
 * Event that only passes its int code to the BaseEvent constructor.
 */
package com.mibetia.mathfunm.model.event;

public class StateBarEvent extends BaseEvent {
    public StateBarEvent(int code) {
        super(code);
    }
}
