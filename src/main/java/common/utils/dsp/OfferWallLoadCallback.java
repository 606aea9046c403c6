package common.utils.dsp;

import com.melrabex.chatroulette.base.ResultCallback;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

final class OfferWallLoadCallback implements ResultCallback {
	final OfferWallActivity activity;

	OfferWallLoadCallback(OfferWallActivity actv) {
		activity = actv;
	}

	@Override
	public final void onResult(int code, Object result) {
		// Every code stops the spinner and clears isLoading, via the UI thread; 103 and 19235 also
		// toast.
		activity.runOnUiThread(new OfferWallRefreshTask(this));
		if (code == 103) {
			AppUtils.showToast(activity, R.string.error_not_connected);
		} else if (code == 19235) {
			AppUtils.showToast(activity, R.string.error_network_not_available);
		}
	}
}
