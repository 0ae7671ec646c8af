package com.mibetia.mathfunm.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.mibetia.mathfunm.R;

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
     * Counts the seconds down on the button, which stays gray and can't be pressed until the time
     * is up. A new helper is created for each successful send and none is kept in a field.
     */
    public static void countDownOn(Button button, long millisInFuture) {
        new TimeCountHelper(millisInFuture, 1000, new OnTimeCountHelperListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clickable is set to false on every tick, so the button stays locked for the
                // whole countdown.
                button.setClickable(false);
                // The remaining time is shown in whole seconds by integer division, e.g. 119500 ms
                // shows "119 秒".
                button.setText(String.format("%s 秒", millisUntilFinished / 1000));
                button.setBackgroundResource(R.drawable.uenable_gray);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the original label, the clickable state and the blue
                // background all come back.
                button.setText("获取验证码");
                button.setClickable(true);
                button.setBackgroundResource(R.drawable.bg_blue_oval_6);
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
