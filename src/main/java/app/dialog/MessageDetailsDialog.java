/*
 * Shows a dialog with a message's kind, sender and send time. A caller stores the message through
 * the static setDetails before showing the dialog. onCreate inflates the layout and finds the
 * three text views, and onStart fills them from that shared static state each time the dialog
 * starts. Because the fields are static, every instance shows the details set last.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.R;

import app.util.Logger;

import common.utils.AppUtils;

import java.util.HashMap;

public class MessageDetailsDialog extends Dialog {
	private final AppCompatActivity activity;
	private static boolean fromMe;
	private static String content;
	private static long timestamp;
	private static Buddy buddy;

	/**
	 * Must run before the dialog starts, since onStart reads these fields. A null content makes
	 * onStart throw, and the dialog then dismisses itself.
	 */
	public static void setDetails(Buddy b, String c, long t, boolean fm) {
		buddy = b;
		content = c;
		timestamp = t;
		fromMe = fm;
	}

	public MessageDetailsDialog(AppCompatActivity parent) {
		super(parent, R.style.dialog);
		AppUtils.setDialogDim(this, 0.6F);
		activity = parent;
	}

	private TextView timeView, typeView, fromView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, Drawable> namedDrawables = ThemeUtils.namedDrawables;
		setContentView(R.layout.dialog_message_details);
		View root = findViewById(R.id.total);

		ThemeUtils.applyBackgroundColor(root);
		typeView = findViewById(R.id.text1);
		fromView = findViewById(R.id.text2);
		timeView = findViewById(R.id.text3);
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			int mid = R.string.type_chat;
			if (content.startsWith("r://")) {
				mid = R.string.type_recorder;
			} else if (content.startsWith("g://")) {
				mid = R.string.type_gift;
			} else if (content.startsWith("p://")) {
				mid = R.string.type_pic;
			} else if (content.startsWith("w://") || content.startsWith("W://STAMP")) {
				mid = R.string.plugin_animation;
			} else if (content.startsWith("b://")) {
				mid = R.string.shout;
			} else if (content.startsWith("V://")) {
				mid = R.string.video;
			}
			typeView.setText(activity.getString(R.string.msg_details_type, activity.getString(mid)));
			fromView.setText(activity.getString(R.string.msg_details_from, (fromMe ? activity.getString(R.string.msg_details_me) : buddy.getAccountName())));
			// A negative timestamp is negated and written back to the static field. So -5000 is
			// formatted as 5000 ms after the epoch, and later starts see the positive value.
			if (timestamp < 0) {
				timestamp = -timestamp;

			}
			timeView.setText(activity.getString(R.string.msg_details_time, DateUtils.formatDateTime(activity, timestamp,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)));
		} catch (Exception ex) {
			Logger.logError("ShowMsgDetailsDlg", ex);
			dismiss();
		}

	}
}
