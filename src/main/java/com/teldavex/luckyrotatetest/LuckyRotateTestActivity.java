/*
 * Runs a prize wheel. Dragging rotates the wheel and measures an average angular speed. Releasing
 * it either spins to a prize the server already sent, or waits for one. A touch-down asks IMWrap
 * to fetch points and bonus, and the reply arrives as a broadcast handled by resultReceiver, which
 * stores the prize in pendingResult and starts the spin if a release is waiting. startSpin finds
 * the wheel segment holding the prize's drawable and animates onto it; SpinEndListener then shows
 * the result dialog, whose OK button reshuffles the wheel and accepts touches again.
 */
package com.teldavex.luckyrotatetest;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.dialog.DialogFactory;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.chatview.AdHelper;

import java.util.ArrayList;
import java.util.Collections;

public class LuckyRotateTestActivity extends AppCompatActivity {
	private ZhuanpanView wheelView;
	/**
	 * Set on each drag move from the cross-product sign; startSpin uses it as the spin direction.
	 */
	private boolean clockwise = true;
	/**
	 * True from startSpin until the result dialog's OK is pressed, and touch handling is skipped
	 * meanwhile.
	 */
	private boolean spinning = false;
	private float lastX, lastY;
	private int centerX, centerY;

	private long lastTouchTime;
	/**
	 * Number of samples in the running mean held by speed; startSpin and setupWheel reset it to
	 * zero.
	 */
	private int speedSamples;
	private double speed; // average angular speed while dragging
	ImageView lightView;
	private ImageView lampView;


	private ArrayList<Integer> segments;
	private Animation spinAnimation;

	/**
	 * -194 means no result has been received; the receiver overwrites it and SpinEndListener
	 * restores it after each spin.
	 */
	int pendingResult = -194;
	/**
	 * True while a finger release waits on the server result; resultReceiver then starts the spin
	 * or shows the try-later dialog.
	 */
	boolean awaitingResult = false;
	/**
	 * Points from the last result broadcast, written to pointsView when a spin ends; -1 leaves the
	 * text unchanged.
	 */
	int bonusPoints = -1;
	private boolean finishOnDismiss = false;
	private long remainingTime;
	TextView pointsView;
	/**
	 * Drag speed in degrees per millisecond is compared against these to pick an entry of
	 * roundCounts, the full turns added to a spin.
	 */
	private static final double[] speedThresholds = { 0.05, 0.1, 0.15, 0.2, 0.25 };
	private static final int[] roundCounts = { 1, 2, 3, 4, 5 };

	/**
	 * A value's index here selects the same index in prizeDrawables, with -1, -2 and -3 the VIP
	 * prizes; startSpin replaces this static table for VIP users, and the replacement stays for
	 * later instances.
	 */
	private static int[] prizeValues = { 5, 10, 20, 50, 100, 200, -1, -2, -3 };

	private int prize; // prize amount

	private static final int[] prizeDrawables = {
			R.drawable.zbonus_05,
			R.drawable.zbonus_10,
			R.drawable.zbonus_20,
			R.drawable.zbonus_50,
			R.drawable.zbonus_100,
			R.drawable.zbonus_200,
			R.drawable.zbonus_vip24,
			R.drawable.zbonus_vip48,
			R.drawable.zbonus_vip72
	};

	/**
	 * Negative codes map to the VIP string resources; any other value is shown as its number.
	 */
	private String getPrizeText(final int prize) {
		switch (prize) {
			case -1: {
				return getString(R.string.vip_24);
			}
			case -2: {
				return getString(R.string.vip_48);
			}
			case -3: {
				return getString(R.string.vip_72);
			}
			default: {
				return "" + prize;
			}
		}
	}

	private void startSpin() {
		speedSamples = 0;

		Log.i("speed", new StringBuilder("speed:").append(speed).toString());
		// Folds the drag angle into the rest angle, so the animation starts from where the finger
		// left the wheel.
		wheelView.settle();
		// determine the correct angle
		if(Buddy.hasVipType(IMWrap.getInstance().getMyUserType())){
			prizeValues = new int[]{5, 10, 20, 50, 100, 200, 200 , 400, 600};
		}
		// info ends as the index of pendingResult, or prizeValues.length if absent, in which case
		// tmp is 0 and no segment matches.
		int info = 0;
		for (int i : prizeValues) {
			if (i == pendingResult)
				break;
			++info;
		}
		int tmp = info < prizeDrawables.length ? prizeDrawables[info] : 0;
		// In the VIP table 400 sits at index 7 and would pick zbonus_vip48, so 400 and 600 are
		// mapped to their own drawables here.
		if (pendingResult == 400) tmp = R.drawable.zbonus_400;
		else if (pendingResult == 600) tmp = R.drawable.zbonus_600;
		// num is one more than the index of the first segment with this drawable, so a repeated 10
		// or 20 resolves to its first copy; 11 if none matches.
		int num = 1;
		for (int i :segments){
			if (i != tmp)num++;
			else break;
		}
		// drawSegments draws segment i at 18 + 36·(i+1) degrees, so this is that segment's angle;
		// index 2 gives num 3 and 126.
		float diff = num*36+18;

		double absSpeed = speed;
		if (absSpeed < 0) {
			absSpeed = -absSpeed;
		}
		int speedIndex = 0;
		// Counts the thresholds the speed reaches: 0.12 passes 0.05 and 0.1, giving index 2 and
		// three rounds, while 0.03 gives one round.
		for (int s = 0; s < speedThresholds.length && absSpeed >= speedThresholds[s]; ++s) {
			++speedIndex;
		}
		// A speed of 0.25 or more would index past the table, so it takes the last entry, five
		// rounds.
		if (speedIndex == speedThresholds.length) {
			speedIndex = speedThresholds.length - 1;
		}
		int round = roundCounts[speedIndex];
		Log.i("LuckyRotateTestActivity", "round number:" + round + " speed:");
		// Both branches land on -diff modulo 360, which turns the chosen segment back to where it
		// was drawn unrotated; for diff 126 and three rounds, clockwise gives 1314 and
		// counter-clockwise -1206.
		if (clockwise) {
			diff = 360 - diff +360*round;
			Log.i("isRound","true");
		}
		else {
			Log.i("isRound","false");
			diff = diff -36*(num*2+1) -360*round;
		}
		// onDraw already rotates by the rest angle, so subtracting it makes the wheel finish
		// exactly at diff.
		spinAnimation = new RotateAnimation(
				0, diff-wheelView.getRestAngle(),
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(8000);
		spinAnimation.setRepeatCount(0);
		spinAnimation.setFillBefore(true);
		// Fill-after keeps the wheel at its final angle once the 8-second decelerating spin ends.
		spinAnimation.setFillAfter(true);
		spinAnimation.setInterpolator(new DecelerateInterpolator());
		spinAnimation.setAnimationListener(new SpinEndListener(this));
		wheelView.startAnimation(spinAnimation);
		spinning = true;
	}

	private double distance(double x0, double y0, double x1, double y1) {
		x0 -= x1;
		y0 -= y1;
		x0 *= x0;
		y0 *= y0;
		return Math.sqrt(x0 + y0);
	}

	/**
	 * Resets speed and angles, then builds ten segments: seven fixed small prizes plus 200/400/600
	 * for VIP users or the three VIP-time prizes otherwise.
	 */
	private void setupWheel() {
		speed = speedSamples = 0;
		wheelView.reset2();
		ArrayList<Integer> segments = new ArrayList<Integer>();
		segments.add(R.drawable.zbonus_10);
		segments.add(R.drawable.zbonus_20);
		segments.add(R.drawable.zbonus_20);
		segments.add(R.drawable.zbonus_10);
		segments.add(R.drawable.zbonus_20);
		segments.add(R.drawable.zbonus_50);
		segments.add(R.drawable.zbonus_100);
		if (IMWrap.getInstance().isVip()){
			segments.add(R.drawable.zbonus_200);
			segments.add(R.drawable.zbonus_400);
			segments.add(R.drawable.zbonus_600);
		}else {
			segments.add(R.drawable.zbonus_vip24);
			segments.add(R.drawable.zbonus_vip48);
			segments.add(R.drawable.zbonus_vip72);
		}



		// Because of the shuffle, startSpin searches segments for the prize rather than assuming a
		// fixed position.
		Collections.shuffle(segments);

		this.segments = segments;
		wheelView.drawSegments(segments);
		wheelView.postInvalidate();
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.inflateThemedLayout(this, R.layout.zbonus);

		lightView = (ImageView) findViewById(R.id.light);
		// Two 500 ms frames looped; SpinEndListener starts it when a spin ends and stops it when
		// one starts.
		AnimationDrawable mAnim = new AnimationDrawable();
		mAnim.addFrame(getResources().getDrawable(R.drawable.zdailybonus_d1), 500);//小灯
		mAnim.addFrame(getResources().getDrawable(R.drawable.zdailybonus_d2), 500);//大灯
		mAnim.setOneShot(false);
		lightView.setBackgroundDrawable(mAnim);
		mAnim.stop();
		lampView = (ImageView) findViewById(R.id.lh);
		wheelView = (ZhuanpanView) findViewById(R.id.zhuanpanView);
		centerX = wheelView.getCenterY();
		centerY = wheelView.getCenterX();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The wheel side is the smaller screen dimension less a tenth: 1080 gives 972.
		int wd = Math.min(dm.widthPixels, dm.heightPixels);
		wd -= wd / 10;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wd, wd);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.main).setLayoutParams(params);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(wd, wd);
		wheelView.setLayoutParams(params2);
		// Scaling has to happen before setupWheel, because drawSegments sizes its bitmap and icons
		// from wheelBitmap.
		Bitmap bmp = Bitmap.createScaledBitmap(wheelView.wheelBitmap, wd, wd, true);
		wheelView.wheelBitmap.recycle();
		wheelView.wheelBitmap = bmp;

		pointsView = (TextView) findViewById(R.id.tv_points);

		setupWheel();
		try {
			// When this extra is true, confirming the result dialog also closes the activity.
			finishOnDismiss = getIntent().getBooleanExtra("chrl.dt", false);
		} catch (Exception ignore) {
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		return onCreateDialog(id, null);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
			case 0: {
				// Dialog 0 reports the prize, or a thanks message when the prize is 0.
				String message = prize != 0
						? getString(R.string.bonus_message, getPrizeText(prize))
						: getString(R.string.bonus_message_thanks);
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reshuffles and resets the wheel, stops any lamp animation, and only now
						// clears spinning so a new drag is accepted.
						setupWheel();
						if (lampView.getBackground() instanceof AnimationDrawable) {
							AnimationDrawable mAnim = (AnimationDrawable) lampView.getBackground();
							mAnim.stop();
							lampView.setBackgroundDrawable(null);
						}
						spinning = false;
						if (finishOnDismiss) {
							finish();
						}
					}
				});
				final AlertDialog dialog = builder.create();
				// showDialog reuses the dialog built the first time, so the message is rebuilt on
				// each show to reflect the latest prize.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialogInterface) {
						String newMsg = prize != 0
								? getString(R.string.bonus_message, getPrizeText(prize))
								: getString(R.string.bonus_message_thanks);
						Log.i("LuckyRotateTestActivity", "dialog shown!! msg:" + newMsg);
						dialog.setMessage(newMsg);
					}
				});
				dialog.setCancelable(false);
				return dialog;
			}
			case 1: {
				// Integer division plus one: 125 gives 3 and 60 gives 2.
				int minutes = (int) ((remainingTime / 60L) + 1L);
				String message = getString(R.string.bonus_try_later_or_gamble, String.valueOf(minutes));
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ends the attempt: clears the waiting state and closes the activity.
						ActivityHelper.dismissWaitingDialog();
						awaitingResult = false;
						finish();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				return dialog;
			}
			default:
				return null;
		}
	}

	@Override
	protected void onDestroy() {
		ActivityHelper.dismissWaitingDialog();
		// Recycles the bitmaps behind any lamp animation frames, then the wheel's own bitmaps.
		if (lampView.getBackground() instanceof AnimationDrawable) {
			AnimationDrawable mAnim = (AnimationDrawable) lampView.getBackground();
			for (int i = 0; i < mAnim.getNumberOfFrames(); i++) {
				Bitmap bmpmap = ((BitmapDrawable) mAnim.getFrame(i)).getBitmap();
				if (bmpmap != null)
					bmpmap.recycle();
			}
		}
		try {
			if (wheelView.rotatedBitmap != null) {
				wheelView.rotatedBitmap.recycle();
				wheelView.rotatedBitmap = null;
			}
			if (wheelView.wheelBitmap != null) {
				wheelView.wheelBitmap.recycle();
				wheelView.wheelBitmap = null;
			}
		} catch (Exception ignore) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so results broadcast while the activity is
		// stopped are not received.
		ContextCompat.registerReceiver(this, resultReceiver, resultFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(resultReceiver);
	}

	/**
	 * Set in the constructor with the two actions the receiver handles.
	 */
	private final IntentFilter resultFilter;

	public LuckyRotateTestActivity() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("chrl.aem");
		filter.addAction("chrl.dybs");
		resultFilter = filter;
	}

	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String act = intent.getAction();
				// Code 120 opens the not-enough-points dialog; other codes are ignored.
				if (act.equals("chrl.aem")) {
					int num = intent.getIntExtra("chrl.dt", -1);
					if (num == 120) {
						Log.i("LuckyRotateTestActivity", "here not enough points!!!");
						DialogFactory.showNotEnoughPointsDialog(LuckyRotateTestActivity.this);
					}

				} else if (act.equals("chrl.dybs")) {
					// A result broadcast carries the prize code in "chrl.dt"; one without it
					// carries a remaining wait in "chrl.dt3" instead.
					if (intent.hasExtra("chrl.dt")) {
						int resultType = intent.getIntExtra("chrl.dt", 0);
						int points = intent.getIntExtra("chrl.dt2", -1);
						// Only positive totals replace bonusPoints, so an absent extra (-1) keeps
						// the previous value.
						if (points > 0) {
							bonusPoints = points;
						}
						Log.i("LuckyRotateTestActivity", "result received:" + resultType);
						pendingResult = resultType;

						prize = pendingResult;
						// If the finger was already released, the spin starts here rather than in
						// ACTION_UP.
						if (awaitingResult) {
							awaitingResult = false;
							ActivityHelper.dismissWaitingDialog();
							startSpin();
						}
					} else {
						long remain = intent.getLongExtra("chrl.dt3", 0);
						// The try-later dialog shows now only when a release is waiting; otherwise
						// the stored remainingTime makes the next ACTION_UP show it.
						if (remain > 0) {
							remainingTime = remain;
							if (awaitingResult) {
								ActivityHelper.dismissWaitingDialog();
								showDialog(1);
								AdHelper.initFullScreenAd(LuckyRotateTestActivity.this);
							}
						}
					}
				}

			} catch (Exception e) {
				// Any exception, including a broadcast with no action, still closes the waiting
				// dialog.
				ActivityHelper.dismissWaitingDialog();
				Log.e("LuckyRotateTestActivity", "ERROR in onReceive", e);

			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No drag is processed during a spin or while a result is awaited.
		if (this.spinning) {
			return super.onTouchEvent(event);
		}
		if (awaitingResult) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				awaitingResult = false;
				//点数变化 -10
				String points = pointsView.getText().toString();
				// Drops the trailing "P" and subtracts the 10-point cost at once: "120P" becomes
				// "110P".
				if (points.length()>0){
					points = points.substring(0,points.length()-1);
					int point = Integer.parseInt(points)-10;
					points = String.valueOf(point)+"P";
					pointsView.setText(points);
				}
				lastX = event.getX();
				lastY = event.getY();
				lastTouchTime = System.currentTimeMillis();
				// The answer comes back later through resultReceiver.
				IMWrap.getInstance().fetchPointsAndBonus(this);
				break;
			}
			case MotionEvent.ACTION_UP: {
				Log.i("LuckyRotateTestActivity", "result up:" + pendingResult);
				// With no result yet, a known wait shows the try-later dialog; otherwise the
				// release is remembered and a waiting dialog shown until the broadcast arrives.
				if (pendingResult == -194) {
					if (remainingTime > 0) {
						showDialog(1);
					} else if (!awaitingResult) {
						awaitingResult = true;
						ActivityHelper.showCancelableWaiting(this, R.string.please_wait);
					}
				} else {
					startSpin();
				}

				break;
			}
			case MotionEvent.ACTION_MOVE: {

				// The drag angle comes from the triangle formed by the wheel center and the
				// previous and current touch points.
				double d0 = distance(lastX, lastY, centerX, centerY);
				double d1 = distance(event.getX(), event.getY(), centerX, centerY);
				double dt = distance(lastX, lastY, event.getX(), event.getY());
				// Moves under 8 pixels are dropped without updating lastX/lastY, so small moves
				// add up until they pass the limit.
				if (dt < 8) {
					// ignore it
					break;
				}

				// Sign of the cross product of the two center-relative vectors; with screen y
				// pointing down, positive means clockwise.
				clockwise = ((lastX - centerX) * (event.getY() - centerY)
						- (event.getX() - centerX) * (lastY - centerY)) > 0;
				// Law of cosines; the clamp keeps rounding error from pushing acos outside its
				// domain.
				double n = (d0 * d0 + d1 * d1 - dt * dt) / (2 * d0 * d1);
				n = Math.max(-1, Math.min(1, n));

				double rad = (Math.acos(n) * 180) / Math.PI;

				if (!clockwise) {
					rad = -rad;
				}
				



				final long now = System.currentTimeMillis();
				final long diff = now - lastTouchTime;
				if (diff != 0 && rad != 0) {
					// Running mean of signed degrees per millisecond: a mean of 0.1 over one
					// sample plus a new 0.2 gives 0.15; zero elapsed time is skipped to avoid
					// dividing by zero.
					speed = (speed * speedSamples + (rad / diff)) / (speedSamples + 1);
					++speedSamples;
				}
				lastTouchTime = System.currentTimeMillis();
				// The wheel follows the finger directly; startSpin later folds this angle into the
				// rest angle.
				wheelView.addRotation((float) rad);
				lastX = event.getX();
				lastY = event.getY();
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
