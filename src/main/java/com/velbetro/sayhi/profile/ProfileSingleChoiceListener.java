/*
 * Handles a pick in a single-choice profile dialog. It compares the picked item text with the
 * saved value, records or drops a pending change in the owner's changedValues, then shows the text
 * in the field tagged with the key and refreshes the completion bar.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

class ProfileSingleChoiceListener implements DialogInterface.OnClickListener {

	final ProfileViewController owner;
	final String[] items;
	final String key;
	final View view;
	ProfileSingleChoiceListener(ProfileViewController owner,
			final String[] items, final String key, final View v) {
		this.owner = owner;
		this.items = items;
		this.key = key;
		view = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		String newValue = items[item];
		final String oldValue = owner.savedValues.get(key);
		if (oldValue != null) {
			if (!oldValue.equals(newValue)) {
				// will save to server
				if (key.equals("job") || key.equals("fas")) {
					newValue = items[item];
					owner.changedValues.put(key, newValue);
				} else {
					owner.changedValues
							.put(key, "" + item);
				}
			} else {
				// Picking the saved text again cancels any pending change for the key.
				if (owner.changedValues.containsKey(key)) {
					owner.changedValues.remove(key);
				}
			}

		} else {
			if (key.equals("job") || key.equals("fas")) {
				newValue = items[item];
				owner.changedValues.put(key, newValue);
			} else {
				owner.changedValues
						.put(key, "" + item);
			}
		}
		if (newValue==null) {
			return;
		}
		final TextView tv = (TextView) view.findViewWithTag(key);
		tv.setTextColor(owner.activity.getResources().getColor(
				R.color.color_profile_value_confirm));
		tv.setText(newValue);
		owner.updateCompleteBar(ServiceStub.myProfile);

	}
}
