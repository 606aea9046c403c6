/*
 * Switches a card's master option, bit 35 of the working flags, and shows or hides the card's
 * arrow and header click to match. It then refreshes the card through updateMaleBindings.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import common.customview.ExpandableCardView;

class PrivacyExpandCheckedListener2 implements CompoundButton.OnCheckedChangeListener {
	PrivacyExpandCheckedListener2(PrivacySettingsActivity a , ImageView arrow, View clickView,final ExpandableCardView card) {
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
			activity.savedFlags |= 0x800000000L;
			// When the option is turned on and bits 36 to 39 are all zero, all four are set at
			// once, which is exactly the mask 0xf000000000. This keeps the group from starting
			// empty.
			if (((activity.savedFlags >> 36) & 0xfL) == 0) {
				activity.savedFlags |= 0xf000000000L;
			}
			imageView.setVisibility(View.VISIBLE);
			view.setClickable(true);
		}
		else {
			activity.savedFlags &= ~0x800000000L;
			// The header's click is fired while the card is still expanded and before the header
			// stops accepting taps.
			if (cardView.isExpanded()) {
				view.performClick();
			}
			imageView.setVisibility(View.GONE);
			view.setClickable(false);
		}
		activity.updateMaleBindings(cardView);
	}
}
