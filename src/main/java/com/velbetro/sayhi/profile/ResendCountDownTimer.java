package com.velbetro.sayhi.profile;

import android.os.CountDownTimer;

/**
 * Counts the 45 seconds before another SMS code may be asked for on the phone-binding screen,
 * showing the seconds left and enabling the send button at the end.
 */
class ResendCountDownTimer extends CountDownTimer {
    private final BindPhoneNewActivity activity;

    ResendCountDownTimer(BindPhoneNewActivity activity, long interval) {
        super(45000L, interval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        BindPhoneNewActivity.getCountdownView(activity).setText(String.valueOf(millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        BindPhoneNewActivity.getCountdownView(activity).setText("");
        BindPhoneNewActivity.getSendCodeButton(activity).setEnabled(true);
    }
}
