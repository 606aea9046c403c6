/*
 * Shows a modal card for one leaderboard entry, with its avatar, its name, how long ago it
 * started, and buttons whose state depends on a mode from 0 to 3. The owning
 * ActivityRichLeaderBoard creates it, then calls setData and optionally setMode before showing it.
 * onCreate then binds the views, loads the avatar from the cache directory and calls
 * updateButtons. showEntry can later refresh the card with a RankEntry for the same user. In modes
 * 2 and 3 the user types a point amount, which the call button passes to activity.purchaseRank.
 */
package com.velbetro.chensj.richleaderboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.io.File;

public class RankIntroDialog extends Dialog implements View.OnClickListener {
	private ImageView imgAvatar = null;
	private TextView txtName = null;
	private TextView txtTime = null;
	private Button btnCall = null;
	private Button btnShow = null;
	private Button btnSelf = null;
	/**
	 * The context is cast to this type in the constructor, so the dialog can only be built from
	 * that activity.
	 */
	private ActivityRichLeaderBoard activity;
	private String userName;
	private String userId;
	private String avatarFile;
	/**
	 * This is a zero-based position, and it is shown as position + 1, so 0 displays rank 1.
	 */
	private int rankPosition;
	private int points;
	private EditText etPoints;

	private int score;

	/**
	 * This is a timestamp in milliseconds, subtracted from ActivityRichLeaderBoard.startTime in
	 * onCreate to get the elapsed time.
	 */
	private long startTime;

	// Display mode (0-3) selecting which buttons and texts updateButtons() shows
	private int mode = 0;

	public RankIntroDialog(Context context, int style) {
		super(context, style);
		activity = (ActivityRichLeaderBoard) context;
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
	}

	/**
	 * Reads btnCall, btnShow, btnSelf and etPoints, so it may only run after onCreate has looked
	 * them up.
	 */
	private void updateButtons() {
		switch (mode) {
		// Mode 0 only displays the rank: the call button gets the "off" background and is made
		// unclickable.
		case 0:
			btnCall.setBackgroundDrawable(activity.getResources().getDrawable( R.drawable.zrlb_dlg_intro_btn_off));
			btnCall.setText(activity.getString(R.string.dlg_rlb_intro_rank, (rankPosition + 1)));
			btnCall.setClickable(false);
			btnSelf.setVisibility(View.GONE);
			btnShow.setVisibility(View.VISIBLE);
			break;

		case 1:
			btnCall.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.zrlb_style_dlg_intro_btn));
			btnCall.setClickable(true);
			btnCall.setText(activity.getString(R.string.dlg_rlb_msg_rank_higher));
			btnSelf.setVisibility(View.GONE);
			btnShow.setVisibility(View.VISIBLE);
			break;
		// Modes 2 and 3 both fill the call button with the confirm text for the current points.
		// They prefill etPoints and select all of it, so typing replaces the amount. Mode 2 also
		// relabels btnShow and makes it unclickable.
		case 2:
			btnCall.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.zrlb_style_dlg_intro_btn));
			String content = activity.getString(R.string.dlg_rlb_confirm_txt1) + " " + activity.getString(R.string.dlg_rlb_confirm_txt2, points)  +" " + activity.getString(R.string.dlg_rlb_confirm_txt3);
			btnCall.setText(content);
			btnCall.setClickable(true);
			btnSelf.setVisibility(View.GONE);
			btnShow.setClickable(false);
			btnShow.setText(R.string.dlg_rlb_intro_self);
			btnShow.setVisibility(View.VISIBLE);
			// Setting this text fires the TextWatcher from onCreate, which writes the same confirm
			// text again.
			etPoints.setText(String.valueOf(points));
			etPoints.selectAll();
			final View layout = findViewById(R.id.layout_pt);
			// The visibility check makes the slide-in animation run only the first time the points
			// row appears.
			if(layout.getVisibility() != View.VISIBLE) {
				layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
				layout.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			btnCall.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.zrlb_style_dlg_intro_btn));
			content = activity
			.getString(R.string.dlg_rlb_confirm_txt1) + " " +  activity
			.getString(R.string.dlg_rlb_confirm_txt2, points)  +" " + activity
			.getString(R.string.dlg_rlb_confirm_txt3);
			btnCall.setText(content);
			btnCall.setClickable(true);
			btnSelf.setVisibility(View.GONE);
			btnShow.setVisibility(View.VISIBLE);
			etPoints.setText(String.valueOf(points));
			etPoints.selectAll();
			final View viewGroup = findViewById(R.id.layout_pt);
			if(viewGroup.getVisibility() != View.VISIBLE) {
				viewGroup.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
				viewGroup.setVisibility(View.VISIBLE);
			}
			break;

		}
	}

	/**
	 * The level argument is stored in score. These values must be set before the dialog is shown,
	 * because onCreate reads avatarFile, userName and startTime.
	 */
	public void setData(String userId, String avatar, String name,  long startTime, int level, int position ) {
		this.userId = userId;
		this.avatarFile = avatar;
		this.userName = name;
		this.startTime = startTime;
		this.score = level;
		this.rankPosition = position;
	}

	/**
	 * Ignores entries for any other user, and userId must already be set by setData. Mode 0 is
	 * promoted to 3, so a matching entry turns the read-only rank view into the purchase view.
	 * Other modes are kept.
	 */
	public void showEntry(RankEntry entry) {
		entry.serialize();
		if (!userId.equals(entry.buddyKey)) {
			return;
		}
		avatarFile = entry.avatar;
		userName = entry.name;
		score = entry.level;
		points = entry.points;
		File avatarFileO = new File(AppConfig.cacheDir, avatarFile);
		if (avatarFileO.exists() && !avatarFileO.isDirectory()) {
			try {
				Drawable d1 = Drawable.createFromPath(avatarFileO
						.getAbsolutePath());
				avatarFileO.getAbsolutePath();
				imgAvatar.setImageDrawable(d1);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
		txtName.setText(userName);

		if (mode == 0) {
			mode = 3;
		}



		updateButtons();

	}

	public void setMode(int type) {

		mode = type;

	}
	@Override
	public void onClick(final View v) {
		// On the call button, mode 1 only dismisses, and mode 0 does nothing.
		switch (v.getId()) {
		case R.id.rlb_intro_btn_call:
			if(mode == 1) {
				dismiss();
			}else if (mode == 3 || mode == 2) {
				// If the typed amount is below the entry's points, a toast is shown instead of a
				// purchase. For example, with points 50, typing 40 gives the toast, while typing
				// 60 calls purchaseRank(60). An empty field buys at exactly points. The dialog is
				// dismissed in every one of these cases.
				if(etPoints.getText().length() > 0 ) {
					int toTopPoints = Integer.parseInt(etPoints.getText().toString());

					if(toTopPoints < points) {
						AppUtils
						.showToast(activity, R.string.title_not_enough_points);
					}else {
						activity.purchaseRank(toTopPoints);
					}
				}else {
						activity.purchaseRank(points);
				}
				dismiss();
				break;
			}
			break;
		// Opens the buddy for the userId given to setData, not the one from a later entry.
		case R.id.rlb_intro_btn_show:
			activity.openBuddy(userId);
			dismiss();
			break;
			
		case R.id.rlb_intro_btn_self:
			dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(final Bundle b) {
		super.onCreate(b);

		// This inflates the layout that every findViewById below depends on.
		setContentView(R.layout.zrlb_show_intro);
		this.imgAvatar = (ImageView) this.findViewById(R.id.rlb_intro_avatar);
		this.txtName = (TextView) this.findViewById(R.id.rlb_intro_txt_name);
		this.txtTime = (TextView) this
				.findViewById(R.id.rlb_intro_txt_time);
		this.etPoints = (EditText) findViewById(R.id.et_points);
		// Keeps the call button label in step with the typed amount, and falls back to points when
		// the field is empty. btnCall is only read when the text changes, after it has been
		// assigned further down.
		this.etPoints.addTextChangedListener( new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
					int podPoint = 0;
					if(s.length() > 0 ) {
						podPoint = Integer.parseInt(s.toString());
					}else {
						podPoint = points;

					}
					String content = activity
					.getString(R.string.dlg_rlb_confirm_txt1) + " " +  activity
					.getString(R.string.dlg_rlb_confirm_txt2, podPoint)  +" " + activity
					.getString(R.string.dlg_rlb_confirm_txt3);
					btnCall.setText(content);
					}
			@Override
			public void afterTextChanged(Editable s) {
									   }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
											  }
		} );
		// Uses the themed default avatar when the cached file is missing or is a directory.
		// Otherwise it decodes the file directly.
		File avatarFileO = new File(AppConfig.cacheDir, avatarFile);
		if (!avatarFileO.exists() || avatarFileO.isDirectory()) {
			try {
				Drawable d1 = ThemeUtils.getThemedDrawable(getContext(), R.drawable.avatar_unknown_default);
				
				this.imgAvatar.setImageDrawable(d1);
				this.imgAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				Drawable d1 = Drawable.createFromPath(avatarFileO
						.getAbsolutePath());
				avatarFileO.getAbsolutePath();
				this.imgAvatar.setImageDrawable(d1);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
		this.txtName.setText(userName);
		// Whole days come from the millisecond difference. For example, 200000 seconds gives
		// 200000 / 86400 = 2 days, so the text uses last_for2. Exactly one day uses last_for3, and
		// under one day uses the "just" text.
		int timesecs = (int) ((ActivityRichLeaderBoard.startTime - startTime) / 1000);
		int dates = timesecs / 86400;
		int hours = (timesecs - dates * 86400) / 3600;
		int mins = ( timesecs - dates * 86400 - hours * 3600) / 60;
		if(dates > 1) {
			this.txtTime.setText(activity.getString(R.string.dlg_rlb_intro_last_for1) 
					+ " "
					+ dates
					+ " "
					+ activity.getString(R.string.dlg_rlb_intro_last_for2));
			
		}else if(dates > 0) {
			this.txtTime.setText(activity.getString(R.string.dlg_rlb_intro_last_for1) 
					+ " "
					+ dates
					+ " "
					+ activity.getString(R.string.dlg_rlb_intro_last_for3));
			
		}else {
			this.txtTime.setText(activity.getString(R.string.dlg_rlb_intro_time_just));
			
		}
		


		// The buttons are looked up late, so updateButtons at the end of this method is the first
		// point where they are touched.
		this.btnCall = (Button) this.findViewById(R.id.rlb_intro_btn_call);
		this.btnShow = (Button) this.findViewById(R.id.rlb_intro_btn_show);
		this.btnSelf = (Button) this.findViewById(R.id.rlb_intro_btn_self);

		this.btnCall.setOnClickListener(this);
		this.btnShow.setOnClickListener(this);
		this.btnSelf.setOnClickListener(this);

		// The call button starts unclickable, and updateButtons then re-enables it for modes 1 to
		// 3.
		this.btnCall.setClickable(false);

		updateButtons();

	}

	/**
	 * Back dismisses the dialog on key down. Returning true marks every key, not only Back, as
	 * handled.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Check for the Back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				this.dismiss();
			}
		}
		return true;
	}
}
