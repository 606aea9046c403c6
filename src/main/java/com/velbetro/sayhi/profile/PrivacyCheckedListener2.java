/*
 * Mirrors a checkbox into bit 43 of the privacy screen's working flags, then refreshes the card
 * through updateFemaleBindings.
 */
package com.velbetro.sayhi.profile;

import android.widget.CompoundButton;

import common.customview.ExpandableCardView;

class PrivacyCheckedListener2 implements CompoundButton.OnCheckedChangeListener {
	PrivacyCheckedListener2(PrivacySettingsActivity a ,ExpandableCardView card) {
		activity = a;
		cardView = card;
	}
	final PrivacySettingsActivity activity; 
	final ExpandableCardView cardView; 
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			activity.savedFlags |= 0x80000000000L;
		}
		else {
			activity.savedFlags &= ~0x80000000000L;
			// Bits 41 to 44 form this group. If clearing bit 43 empties it, for example 0b0100 to
			// 0, femaleVerified is unchecked as well.
			if (((activity.savedFlags >> 41) & 0xfL) == 0) {
				activity.femaleVerified.setChecked(false);
			}
		}
		activity.updateFemaleBindings(cardView);
	}
}
