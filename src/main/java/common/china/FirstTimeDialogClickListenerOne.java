/*
 * Dialog button listener built from the first-time new-user activity; its onClick leaves dialog
 * and activity unchanged.
 */
package common.china;

import android.content.DialogInterface;

class FirstTimeDialogClickListenerOne implements DialogInterface.OnClickListener {

	FirstTimeDialogClickListenerOne(FirstTimeNewUserActivityChina data) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
