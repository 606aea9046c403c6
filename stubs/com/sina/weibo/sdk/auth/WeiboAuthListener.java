// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the sign-in result listener.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Told how a Weibo sign-in ended. */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
