package common.utils.dsp;

import androidx.recyclerview.widget.RecyclerView;

final class OfferWallScrollListener extends RecyclerView.OnScrollListener {
	final OfferWallActivity activity;

	OfferWallScrollListener(OfferWallActivity actv) {
		super();
		activity = actv;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
		// load the next page once the end of the list is reached
		if (activity.layoutManager.findLastVisibleItemPosition() >= activity.adapter.getItemCount() - 1 && !activity.isLoading) {
			// Set first so later scroll callbacks start no second load until its result clears
			// it.
			activity.isLoading = true;
			OfferLoader.loadOffers(activity, true, false, activity.paginator, activity.loadCallback);
		}
	}
}
