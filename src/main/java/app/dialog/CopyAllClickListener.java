/*
 * Handles taps in a message options list. Position 0 deletes the message at the chat adapter's
 * selected position for this buddy and closes the dialog. Every other position does nothing.
 */
package app.dialog;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.ChatCursorAdapter;
import app.ui.widget.ServiceAccess;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ActivityHelper;

class CopyAllClickListener implements AdapterView.OnItemClickListener {
	final MessageOptionsDialog dialog;
	final Buddy buddy;
	CopyAllClickListener(MessageOptionsDialog dialog, Buddy buddy) {
		this.dialog = dialog;
		this.buddy = buddy;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			// The dialog's activity must implement ServiceAccess. A failed cast, or any error
			// below, is caught and logged, and the dialog stays open.
			final ChatCursorAdapter cursor = ((ServiceAccess) dialog.activity).getFileService();
			final int sPos = cursor.getSelectedPosition();
			switch (position) {
			case 0:
				long time = cursor.getTimeAt(sPos);
				ActivityHelper.deleteRecentMessage(dialog.activity.getContentResolver(), buddy.getId(), time);
				dialog.dismiss();
				break;
			default:
				break;
			}
		} catch(Exception e) {
			Log.e("MessageItemDialog", "ERROR in copy all");
			e.printStackTrace();
		}	
	}
}
