package yf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

/**
 * Helper of one web mini-game screen: where the game's page and icon are served, the web view's
 * set-up and the page's calls back into the app (merge, game over, best score, share, rewarded
 * ad). Games are named by type ("1" is the cantaloupe game).
 */
public class ColorUtils {
    private static final String PREFS = "minigames";

    private final Activity activity;
    private final String type;
    private final boolean showAds;
    private WebView webView;
    private RewardedAdCallback rewardCallback;
    /** Rewarded ads watched on this screen. */
    public int rewardCount = 0;

    public ColorUtils(Activity activity, String type, boolean showAds) {
        this.activity = activity;
        this.type = type == null ? "" : type;
        this.showAds = showAds;
    }

    /** A game without a type has no page to open: the launch ends here. */
    public static boolean handleLaunch(FragmentActivity activity, String type) {
        if (TextUtils.isEmpty(type)) {
            Toast.makeText(activity, R.string.error_try_later, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /** The games are all laid out for a portrait screen. */
    public static boolean isLandscape(String type) {
        return false;
    }

    public String getGameUrl() {
        return AppConfig.server(AppConfig.resourceUrl) + "games/" + type + "/index.html";
    }

    public String getIconUrl() {
        return AppConfig.server(AppConfig.resourceUrl) + "games/" + type + "/icon.png";
    }

    /** The game's colour for its dialogs: orange for the cantaloupe game, else the game green. */
    public int getThemeColor() {
        return "1".equals(type) ? 0xffff9800 : 0xff3da97d;
    }

    /**
     * Turns on scripts and storage and keeps links inside the view; with bridge the page may call
     * the app as window.sayhi (onGameOver, share, showRewardedAd).
     */
    public void setupWebView(WebView view, boolean bridge) {
        this.webView = view;
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        view.setWebViewClient(new WebViewClient());
        if (bridge) {
            view.addJavascriptInterface(new Bridge(), "sayhi");
        }
    }

    /** Two pieces merged on the page: a short buzz. */
    public void onMerge() {
        if (webView != null) {
            webView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /** Keeps the best score of the game; message holds the score the page reports. */
    public void onGameOver(String message) {
        int score = parseScore(message);
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (score > prefs.getInt(type, 0)) {
            prefs.edit().putInt(type, score).apply();
        }
    }

    public int getBestScore() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(type, 0);
    }

    /** Shows the best score kept for this game. */
    public void onRankRequest(Activity activity) {
        Toast.makeText(activity, String.valueOf(getBestScore()), Toast.LENGTH_LONG).show();
    }

    /** Shares the game's page. */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getGameUrl());
        activity.startActivity(Intent.createChooser(send, null));
    }

    public void setRewardCallback(RewardedAdCallback callback) {
        this.rewardCallback = callback;
    }

    /**
     * No ad network is served: a rewarded ad shows nothing, so the reward callback is never run
     * and what waits on the reward stays locked.
     */
    public void showRewardedAd() {
        Toast.makeText(activity, R.string.error_try_later, Toast.LENGTH_SHORT).show();
    }

    public void release() {
        rewardCallback = null;
        if (webView != null) {
            webView.removeJavascriptInterface("sayhi");
            webView.destroy();
            webView = null;
        }
    }

    static int parseScore(String message) {
        if (message == null) {
            return 0;
        }
        String digits = message.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 9) {
            return 0;
        }
        return Integer.parseInt(digits);
    }

    /** What the page may call. */
    private final class Bridge {
        @JavascriptInterface
        public void onGameOver(String score) {
            activity.runOnUiThread(() -> ColorUtils.this.onGameOver(score));
        }

        @JavascriptInterface
        public void share() {
            activity.runOnUiThread(ColorUtils.this::share);
        }

        @JavascriptInterface
        public void showRewardedAd() {
            if (showAds) {
                activity.runOnUiThread(ColorUtils.this::showRewardedAd);
            }
        }
    }
}
