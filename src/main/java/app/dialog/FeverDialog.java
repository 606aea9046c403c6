/*
 * Offers to spend 10 points on the fever service for the buddy in the static tmpBuddy, which must
 * be set before the dialog starts. onStart fills in the text and uses ServiceStub.points to decide
 * whether the user can afford it. The first button then either buys (through the callback when one
 * is set, else through IMWrap.buyService) or sends the user to buy points. The second button opens
 * VIP and the third closes the dialog; each of them dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

import java.util.HashMap;

public class FeverDialog extends Dialog implements View.OnClickListener {
	/**
	 * Shared by all instances and read in onStart. A null value dismisses the dialog at once.
	 */
	public static Buddy tmpBuddy;
	final AppCompatActivity activity;
	private FeverCallback callback = null;
	/**
	 * Set only in onStart, so clicks use the value from the latest start.
	 */
	private boolean canAfford;

	public FeverDialog(final AppCompatActivity activity) {
		super(activity, R.style.dialog);
		AppUtils.setDialogDim(this, 0.65F);
		this.activity = activity;
		final HashMap<String, Drawable> drawables = ThemeUtils.namedDrawables;
		setContentView(R.layout.dialog_fever);
		ThemeUtils.applyBackgroundColor(findViewById(R.id.total));

		Button bt= (Button) findViewById(android.R.id.button1);
		ThemeUtils.applyTintToView(bt);
		bt.setText(activity.getString(R.string.user_points));
		bt.setOnClickListener(this);
		bt = (Button) findViewById(android.R.id.button2);
		ThemeUtils.applyTintToView(bt);
		bt.setText(activity.getString(R.string.become_vip));
		bt.setOnClickListener(this);
		final View closeView = findViewById(android.R.id.button3);
		// The close button and the checkbox are looked up with null checks, so the layout may
		// leave them out.
		if (closeView!=null) closeView.setOnClickListener(this);
		final View cb = findViewById(android.R.id.icon1);
		if (cb != null) {
			((CheckBox) cb).setOnCheckedChangeListener(new FeverCheckListener(this));
		}
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public Dialog setCallback(final FeverCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			if (!canAfford) {
				ActivityHelper.openBuyPoints(activity, false);
				try{dismiss();}catch(Exception e){};
				return;
			}

			// With no callback, the purchase calls buyService with 0 and the buddy's id. A set
			// callback replaces that direct call.
			if (callback == null) {
				IMWrap.getInstance().buyService(0, tmpBuddy
						.getId());
			} else callback.onConfirm();
			try{dismiss();}catch(Exception e){};
			break;
		case android.R.id.button2:
			ActivityHelper.openVip(activity);
			try{dismiss();}catch(Exception e){};
			break;
		case android.R.id.button3:

			try{dismiss();}catch(Exception e){};
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (tmpBuddy == null) {
			Log.e("FeverDialog", "tmpBuddy shouldn't be null here!!");
			try{dismiss();}catch(Exception e){};
			return;
		}

		((TextView) findViewById(android.R.id.text1)).setText(activity
				.getString(R.string.alert_fever_details, tmpBuddy
						.getAccountName(), String
						.valueOf(10)));
		
		final int points = ServiceStub.points;
		final TextView tv = (TextView) findViewById(android.R.id.text2);
		// The threshold matches the 10 shown in alert_fever_details. With 9 points the add-points
		// text appears and the first button opens the buy-points screen; with 10 or more the user
		// can buy.
		if (points < 10) {
			canAfford = false;
			tv.setText(activity.getString(R.string.fever_ask_to_add_points));
		} else {
			canAfford = true;
			tv.setText(activity.getString(R.string.fever_ask_to_buy_new));
		}
	}

	public interface FeverCallback {
		void onConfirm();
	}
}
