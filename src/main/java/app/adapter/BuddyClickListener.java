/*
 * Opens the full buddy profile for a tapped buddy row, looking up the Buddy at the holder's
 * adapter position at click time, so a recycled holder opens the row it shows now.
 */
package app.adapter;

import android.view.View;

import com.melrabex.chatroulette.structs.Buddy;

import app.util.Logger;

import common.customview.TaggedViewHolder;
import common.utils.Navigator;

class BuddyClickListener implements View.OnClickListener {

	final BuddyListAdapter adapter;
	final TaggedViewHolder holder;

	BuddyClickListener(BuddyListAdapter akt, TaggedViewHolder v) {
		adapter = akt;
		holder = v;
	}

	@Override
	public void onClick(View v) {
		try {
			final int pos = holder.getAdapterPosition();
			final Buddy b = (Buddy) adapter.getItemForPosition(pos);
			Navigator.openBuddyProfileFull(adapter.activity,
					b, true, 1);
		} catch (Exception ex) {
			// Any failure, such as position -1 during a relayout, is logged here instead of
			// escaping the click.
			Logger.error("AmzAdpter", ex);
		}
	}
}
