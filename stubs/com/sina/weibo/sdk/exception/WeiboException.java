// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: its error type.
package com.sina.weibo.sdk.exception;

/** An error reported by the Weibo sign-in. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
