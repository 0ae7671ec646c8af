package com.mibetia.mathfunm.model;

/**
 * One check-in day: state 1 signed, -1 not; the points number; the date label.
 */
public class StepBean {
    private int state;
    private int number;
    private String date;

    public StepBean(int state, int number, String date) {
        this.state = state;
        this.number = number;
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public String getDate() {
        return date;
    }
}
