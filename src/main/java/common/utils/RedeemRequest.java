package common.utils;

import android.app.Activity;

import com.melrabex.chatroulette.request.ApiRequest;

/**
 * The monthly-rank rewards: without an item it asks which rewards the member may see or redeem
 * for the month the screen was opened for (reply 161: by rank, 162: to choose, 0: already
 * redeemed); with an item id it redeems that reward.
 */
final class RedeemRequest extends ApiRequest {

    RedeemRequest(Activity activity) {
        super(true, true);
        final String month = activity.getIntent().getStringExtra("chrl.dt");
        if (month != null) {
            request.put("d", month);
        }
        request.put("lan", AppUtils.getLanguage());
    }

    RedeemRequest(Activity activity, int redeemId) {
        this(activity);
        request.put("id", redeemId);
    }

    @Override
    protected String getRequestURL() {
        return "https://api.example/sayhi/redeem";
    }
}
