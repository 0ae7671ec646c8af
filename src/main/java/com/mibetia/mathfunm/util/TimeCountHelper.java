package com.mibetia.mathfunm.util;

import android.os.CountDownTimer;

/**
 * A countdown that reports each tick and the end to its listener.
 */
public class TimeCountHelper extends CountDownTimer {
    private final OnTimeCountHelperListener listener;

    public TimeCountHelper(long millisInFuture, long countDownInterval, OnTimeCountHelperListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }

    public interface OnTimeCountHelperListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
