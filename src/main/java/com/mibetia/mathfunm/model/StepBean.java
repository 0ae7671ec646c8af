package com.mibetia.mathfunm.model;

/**
 * One check-in day: state 1 signed, -1 not, and the date label. The points number is not kept.
 */
public class StepBean {
    private int state;
    private String date;

    public StepBean(int state, int number, String date) {
        this.state = state;
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public String getDate() {
        return date;
    }
}
