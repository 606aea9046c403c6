package dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.chatview.AdHelper;

/**
 * The full-screen promotion a plug-in asks for when it closes (extra "chrl.dt4" 1500114): the
 * interstitial ad, which VIP users never get.
 */
public class PromotionDialog {

    private final AppCompatActivity activity;

    public PromotionDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void show() {
        AdHelper.initFullScreenAd(activity);
    }
}
