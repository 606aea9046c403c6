/*
 * Switches a card's master option, bit 40 of the working flags, and shows or hides the card's
 * arrow and header click to match. It then refreshes the card through updateFemaleBindings.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import common.customview.ExpandableCardView;

class PrivacyExpandCheckedListener implements CompoundButton.OnCheckedChangeListener {
	PrivacyExpandCheckedListener(PrivacySettingsActivity a , ImageView arrow, View clickView,final ExpandableCardView card) {
		activity = a;
		imageView = arrow;
		view = clickView;
		cardView=card;
	}
	
	final PrivacySettingsActivity activity;
	final View view;
	final ImageView imageView;
	final ExpandableCardView cardView;
	

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

		if (isChecked) {
			activity.savedFlags |= 0x10000000000L;
			// When the option is turned on and none of bits 41 to 44 is set, all four are switched
			// on, which is exactly the mask 0x1e0000000000. This keeps the group from starting
			// empty.
			if (((activity.savedFlags >> 41) & 0xfL) == 0) {
				activity.savedFlags |= 0x1e0000000000L;
			}
			imageView.setVisibility(View.VISIBLE);
			view.setClickable(true);
		}
		else {
			activity.savedFlags &= ~0x10000000000L;
			imageView.setVisibility(View.GONE);
			// While the card is expanded, the header's click is fired before the header is made
			// unclickable.
			if (cardView.isExpanded()) {
				view.performClick();
			}
			view.setClickable(false);
		}
		activity.updateFemaleBindings(cardView);
	}
}
