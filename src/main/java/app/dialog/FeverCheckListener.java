/*
 * Stores the inverse of the checkbox state through AppPrefs.setAlreadyShown for the fever dialog's
 * activity. Checking the box saves false, and unchecking it saves true.
 */
package app.dialog;

import android.widget.CompoundButton;

import com.velbetro.sayhi.AppPrefs;

class FeverCheckListener implements CompoundButton.OnCheckedChangeListener {
	final FeverDialog dialog;

	FeverCheckListener(FeverDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppPrefs.setAlreadyShown(dialog.activity, !isChecked);
	}
}
