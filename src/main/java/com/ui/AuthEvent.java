package com.ui;

/**
 * A sign-in result posted on the EventBus (sticky) for the screen that asked for it: type 6 is
 * a TikTok authorization, data its {openId, accessToken, avatarUrl, userName}.
 */
public class AuthEvent {

    public final int type;

    public final Object data;

    public AuthEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
