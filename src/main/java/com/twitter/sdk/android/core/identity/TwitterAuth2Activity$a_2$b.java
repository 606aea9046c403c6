package com.twitter.sdk.android.core.identity;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class TwitterAuth2Activity$a_2$b extends WebChromeClient {
    public TwitterAuth2Activity$a_2$b() {
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        consoleMessage.message();

        return true;
    }
}
