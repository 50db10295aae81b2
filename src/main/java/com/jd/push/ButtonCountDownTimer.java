/*
 * Drives a resend button from a CountDownTimer: every tick keeps the button disabled and shows the
 * whole seconds left, and the finish callback enables it again with its resend label.
 */
package com.jd.push;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a resend button: disabled and showing the seconds left, then enabled again.
 */
public class ButtonCountDownTimer extends CountDownTimer {
    private final Button button;

    public ButtonCountDownTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up so the label never reaches 0 early: 2500 ms left gives (2500 + 999) / 1000 =
        // 3, and 1000 ms gives 1.
        button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取");
    }
}
