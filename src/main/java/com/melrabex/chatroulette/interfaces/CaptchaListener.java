package com.melrabex.chatroulette.interfaces;

/**
 * Receives a loaded sign-up captcha: the picture's bytes and the code it belongs to.
 */
public interface CaptchaListener {
    void onCaptchaReceived(byte[] data, String code);
}
