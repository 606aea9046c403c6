package common.utils.dsp;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.da;

final class OfferWallScrollListener extends da {
	final OfferWallActivity activity;

	OfferWallScrollListener(OfferWallActivity actv) {
		super();
		activity = actv;
	}

	@Override
	public final void b(RecyclerView recyclerView, int state) {
		// load the next page once the end of the list is reached
		if (activity.layoutManager.m() >= activity.adapter.a() - 1 && !activity.isLoading) {
			// Set first so later scroll callbacks start no second load until a successful result
			// clears it.
			activity.isLoading = true;
			OfferLoader.loadOffers(activity, true, false, activity.paginator, activity.loadCallback);
		}
	}
}
