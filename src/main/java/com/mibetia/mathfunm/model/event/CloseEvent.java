/*
 * Event object carrying one Boolean close flag that can be read and replaced after construction.
 */
package com.mibetia.mathfunm.model.event;

public class CloseEvent {
    private Boolean close;

    public CloseEvent(Boolean close) {
        this.close = close;
    }

    public Boolean getClose() {
        return close;
    }

    public void setClose(Boolean close) {
        this.close = close;
    }
}
