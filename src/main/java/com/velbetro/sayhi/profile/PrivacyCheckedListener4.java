/*
 * Mirrors a checkbox into bit 38 of the privacy screen's working flags, then refreshes the card
 * through updateMaleBindings.
 */
package com.velbetro.sayhi.profile;

import android.widget.CompoundButton;

import common.customview.ExpandableCardView;

class PrivacyCheckedListener4 implements CompoundButton.OnCheckedChangeListener {
	PrivacyCheckedListener4(PrivacySettingsActivity a ,ExpandableCardView card) {
		activity = a;
		cardView = card;
	}
	final PrivacySettingsActivity activity; 
	final ExpandableCardView cardView; 
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			activity.savedFlags |= 0x4000000000L;
		}
		else {
			activity.savedFlags &= ~0x4000000000L;
			// Bits 36 to 39 form this group. If clearing bit 38 empties it, for example 0b0100 to
			// 0, maleVerified is unchecked as well.
			if (((activity.savedFlags >> 36) & 0xfL) == 0) {
				activity.maleVerified.setChecked(false);
			}
		}
		activity.updateMaleBindings(cardView);
	}
}
