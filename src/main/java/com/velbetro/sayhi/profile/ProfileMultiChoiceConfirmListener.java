/*
 * Applies the picks of a multi-choice profile dialog when it is confirmed. It reads the checked
 * array that the per-item listener fills, joins the picked item texts into a comma list, and
 * records the list in the owner's changedValues unless it equals the saved value. It then updates
 * the TextView tagged with the key and the completion bar.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import lib.lang.text.builder.StringConcat;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

class ProfileMultiChoiceConfirmListener implements
		DialogInterface.OnClickListener {

	final ProfileViewController owner;
	final View view;
	final boolean[] checked;
	final String key;
	final String[] items;

	ProfileMultiChoiceConfirmListener(ProfileViewController owner,
			final boolean[] checked, final String key, final String[] items,
			final View v) {
		this.owner = owner;
		this.checked = checked;
		this.key = key;
		this.items = items;
		this.view = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int c = 0;
		for (boolean b : checked) {
			if (b) {
				c++;
			}
		}
		// More than five picks are refused with a toast, and changedValues and the field stay
		// unchanged.
		if (c > 5) {
			AppUtils.showToast(owner.activity,
					R.string.error_profile_limit);
			return;
		}
		final String oldValue = owner.savedValues.get(key);
		final String newValue;
		if (oldValue != null) {
			String tmp = "";
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					tmp = StringConcat.append(StringConcat.begin(tmp), items[i], ",");
				}
			}
			// If any separator was added, the last character, the trailing comma, is dropped:
			// picks A and C go from "A,C," to "A,C", while no picks leave an empty string.
			c = tmp.indexOf(',');
			if (c >= 0) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}
			// Picking the saved list again removes any pending change for the key, so nothing is
			// sent for it.
			if (!oldValue.equals(tmp)) {
				newValue = tmp;
				owner.changedValues.put(key, newValue);
			} else {
				newValue = oldValue;
				if (owner.changedValues.containsKey(key)) {
					owner.changedValues.remove(key);
				}
			}
		} else {
			// With no saved value, any result, even an empty one, is recorded as a change.
			String tmp = "";
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					tmp = StringConcat.append(StringConcat.begin(tmp), items[i], ",");
				}
			}
			c = tmp.indexOf(',');
			if (c >= 0) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}
			newValue = tmp;
			owner.changedValues.put(key, newValue);
		}

		final TextView tv = (TextView) view.findViewWithTag(key);
		// An empty list shows the blank-field hint in the prompt colour instead of a value.
		if (newValue.length() > 0) {
			tv.setTextColor(owner.activity.getResources().getColor(
					R.color.color_profile_value_confirm));
			tv.setText(newValue);
		} else {
			tv.setTextColor(owner.activity.getResources().getColor(
					R.color.color_profile_value_prompt));
			tv.setText(owner.activity
					.getString(R.string.profile_blank_field_hint));
		}
		owner.updateCompleteBar(ServiceStub.myProfile);
	}
}
