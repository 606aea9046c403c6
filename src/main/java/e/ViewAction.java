package e;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Ties a view to the lifecycle of the screen that shows it, by its int: 1 stops and frees a web
 * view when the view's owner is destroyed.
 */
public class ViewAction implements DefaultLifecycleObserver {
    private final WebView webView;
    private final int action;

    public ViewAction(WebView webView, int action) {
        this.webView = webView;
        this.action = action;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (action == 1) {
            webView.stopLoading();
            webView.destroy();
        }
    }
}
