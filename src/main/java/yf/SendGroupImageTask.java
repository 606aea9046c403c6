package yf;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Pauses a game's web view (timers, sound) while its screen is not in front.
 */
public class SendGroupImageTask implements DefaultLifecycleObserver {
    private final WebView webView;

    public SendGroupImageTask(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        webView.onResume();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        webView.onPause();
    }
}
