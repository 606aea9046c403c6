/*
 * Opens the profile of a tapped group row, resolving the holder's current adapter position through
 * the adapter's section walk at click time.
 */
package app.adapter;

import android.view.View;

import com.melrabex.chatroulette.structs.Group;

import common.customview.TaggedViewHolder;
import common.utils.Navigator;

class GroupClickListener implements View.OnClickListener {

	final BuddyListAdapter adapter;
	final TaggedViewHolder holder;

	GroupClickListener(BuddyListAdapter akt, TaggedViewHolder v) {
		adapter = akt;
		holder = v;
	}

	@Override
	public void onClick(View v) {
		final int pos = holder.getAdapterPosition();
		// -1 while the list is re-laid out: no row to open.
		if (pos < 0) return;
		// A position past the loaded groups yields null here.
		final Group g = (Group) adapter.getItemForPosition(pos);
		Navigator.openGroupProfile(adapter.activity, g, 4);
	}
}
