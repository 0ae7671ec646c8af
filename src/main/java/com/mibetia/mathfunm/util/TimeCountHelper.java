package com.mibetia.mathfunm.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * A countdown that reports each tick and the end to its listener.
 */
public class TimeCountHelper extends CountDownTimer {
    private OnTimeCountHelperListener listener;

    public TimeCountHelper(long millisInFuture, long countDownInterval, OnTimeCountHelperListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    /**
     * Counts the seconds down on the button, which can't be pressed until the time is up.
     */
    public static void countDownOn(Button button, long millisInFuture) {
        new TimeCountHelper(millisInFuture, 1000, new OnTimeCountHelperListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setEnabled(false);
                button.setText(String.format("%s 秒", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText("获取验证码");
            }
        }).start();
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
