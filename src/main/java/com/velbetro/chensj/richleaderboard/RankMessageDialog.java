/*
 * Shows a one-button message dialog whose text and button action depend on a type from 0 to 3 set
 * through setMessageType. Types 0 to 2 only dismiss, while type 3 opens the point purchase screen
 * before dismissing. The text is either set directly on the view, if any instance has already run
 * onCreate, or held in message until onCreate applies it.
 */
package com.velbetro.chensj.richleaderboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;

public class RankMessageDialog extends Dialog implements
		View.OnClickListener {
	private AppCompatActivity activity;
	/**
	 * Static, holding the most recent setMessageType call from any instance; onClick uses this
	 * instance's own type.
	 */
	public static int messageType = 0;
	/**
	 * This instance's own type, which onClick reads. Unknown values make the button do nothing.
	 */
	private int type = 0;
	TextView txtContent;
	String message;
	Button btnConfirm;
	/**
	 * This static flag becomes true after the first onCreate of any instance and is never reset.
	 */
	private static boolean shown ;
	public RankMessageDialog(Context context, int layout ,int style) {
		super(context, style);
		activity = (AppCompatActivity) context;
		// onCreate later replaces this with the zrlb_message layout.
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
	}
	
	/**
	 * An unknown type leaves the previous message unchanged but is still stored for onClick.
	 */
	public void setMessageType(int messageType) {

		RankMessageDialog.messageType = messageType;
		this.type = messageType;
		switch (messageType) {
		case 0:
			message = activity.getString(R.string.dlg_rlb_msg_rank_higher);
		break;
		
		case 1:
			message = activity.getString(R.string.dlg_rlb_msg_success_raise);
		break;
		
		case 2:
			message = activity.getString(R.string.dlg_rlb_msg_alreay_on);
		break;
		
		case 3:
			message = activity.getString(R.string.text_not_enough_points);
		break;
		
		default:
		break;
		}
		if(shown) {
			txtContent =  (TextView) this.findViewById(R.id.dlg_rlb_msg_txt_content);
			txtContent.setText(message);
		}
	}

	@Override
	public void onClick(View view) {
		switch (type) {
		case 0:
			dismiss();
		break;
		
		case 1:
			dismiss();
		break;
		
		case 2:
			dismiss();
		break;
		
		case 3:
			ActivityHelper.openBuyPoints(activity, false);
			dismiss();
		break;
		
		default:
		break;
		}
	}


	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The text view is bound here, so a message set before showing appears once the dialog is
		// created.
		setContentView( R.layout.zrlb_message );
		txtContent =  (TextView) this.findViewById(R.id.dlg_rlb_msg_txt_content);
		btnConfirm = (Button) this.findViewById(R.id.dlg_rlb_msg_btn_confirm);
		txtContent.setText(message);
		shown = true;
		btnConfirm.setOnClickListener(this);
	}
}
