/*
 * Runs on the UI thread after each load result. It stops the refresh spinner, redraws the list and
 * clears the activity's isLoading flag.
 */
package common.utils.dsp;

final class OfferWallRefreshTask implements Runnable {
	final OfferWallLoadCallback callback;

	OfferWallRefreshTask(OfferWallLoadCallback cb2) {
		callback = cb2;
	}

	@Override
	public final void run() {
		try {
			callback.activity.refreshLayout.setRefreshing(false);
			callback.activity.adapter.notifyDataSetChanged();
			callback.activity.isLoading = false;
		} catch (Exception e) {
		}
	}
}
