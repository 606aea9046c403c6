/*
 * Shows the silent-period container while the box is checked and hides it otherwise. GONE also
 * removes it from the layout, so the views below it move up.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.widget.CompoundButton;

class SilentPeriodVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	SilentPeriodVisibilityListener(SilentPeriodActivity a) {
		activity = a;
	}

	private final SilentPeriodActivity activity;

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		activity.periodContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
}
