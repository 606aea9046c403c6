package shared;

import android.app.Activity;

import com.ui.RewardEvent;

import org.greenrobot.eventbus.EventBus;

import callback.ResultCallback;

/** Hears a rewarded video's end: a reward (code 0, the coins) is posted as a sticky RewardEvent of the given type. */
public class RewardListener implements ResultCallback {
    private final int type;

    public RewardListener(Activity activity, int type) {
        this.type = type;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0 && data instanceof Integer) {
            EventBus.getDefault().postSticky(new RewardEvent(0, data, type == 1));
        }
    }
}
