/*
 * Checks the bind-phone code field when it loses focus, and marks it with an error text and a
 * warning icon if it holds fewer than three characters.
 */
package com.velbetro.sayhi.profile;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.velbetro.sayhi.R;

class MobileFocusValidator implements View.OnFocusChangeListener {
	final BindPhoneActivity activity;
	MobileFocusValidator(BindPhoneActivity a) {
		activity = a;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			return;
		}

		final String num = activity.codeInput.getText().toString();
		final int len = num.length();
		if (len < 3) {
			final Drawable img = activity.getResources().getDrawable(R.drawable.warning);
			// setError with a drawable needs the icon's bounds already set, or the icon is not
			// drawn.
			img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			activity.codeInput.setError(activity.getString(R.string.mobile_verification_invalid), img);
		}

	}
}
