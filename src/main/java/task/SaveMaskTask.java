package task;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.MaskCatalog;
import com.velbetro.sayhi.profile.ProfileMaskSelectActivity;

import app.dialog.DialogFactory;
import app.request.SetOptionsRequest;

import base.ResultCallback;

import common.utils.AppUtils;

import java.util.Collections;

/**
 * Saves the chosen masks to my profile ("mk": the names, comma-separated) off the UI thread
 * (action 4); a mask that costs points needs them (120 opens the buy-points dialog).
 */
public final class SaveMaskTask implements ResultCallback {

    private final ProfileMaskSelectActivity activity;
    private final String first;
    private final String second;

    public SaveMaskTask(int action, ProfileMaskSelectActivity activity, String first, String second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onUpdate(int code, Object bought) {
        int price = 0;
        for (MaskCatalog.MaskItem m : (MaskCatalog.MaskItem[]) bought) {
            price += m.price;
        }
        if (price > ServiceStub.points) {
            DialogFactory.showNotEnoughPointsDialog(activity);
            return;
        }
        final String names = (first == null ? "" : first) + (second == null ? "" : (first == null ? "" : ",") + second);
        ServiceStub.executor.execute(() -> {
            int result;
            try {
                result = new SetOptionsRequest(ServiceStub.hiNo, Collections.singletonList("mk"),
                        Collections.singletonList(names)).execute();
            } catch (Exception e) {
                result = 888;
            }
            final int r = result;
            activity.runOnUiThread(() -> {
                if (r == 0) {
                    AppUtils.showToast(R.string.action_succeed, activity);
                    activity.finish();
                } else if (r == 120) {
                    DialogFactory.showNotEnoughPointsDialog(activity);
                } else {
                    AppUtils.showToast(R.string.error_try_later, activity);
                }
            });
        });
    }
}
