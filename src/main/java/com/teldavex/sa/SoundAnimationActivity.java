/*
 * Shows a scene of a rotating sun, drifting clouds and a frame animation, all drawn from image
 * files under ResourcePaths.baseDir on external storage. onCreate checks that storage is mounted
 * and builds a progress dialog. If the base directory and one frame file already exist, it posts
 * message 0 to SoundHandler; otherwise it starts ResourceDownloadThread. initViews then decodes
 * the images, starts the view animations and hands the image view and dialog to a new
 * AnimationController. Later lifecycle calls forward messages 7, 6 and 8 to the controller's
 * handler, or set the static AnimationController.paused flag while no controller exists yet.
 */
package com.teldavex.sa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.velbetro.sayhi.R;

import java.io.File;

@SuppressWarnings("deprecation")
public class SoundAnimationActivity extends Activity implements View.OnClickListener {
	ImageView animationImage;
	ProgressDialog progressDialog;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	AnimationController animationController;
	/**
	 * Set to true only through setResourceLoaded; nothing in this class reads it.
	 */
	boolean resourceLoaded = false;
	Thread loadThread;
	/**
	 * Built with this activity, so SoundHandler can reach the activity's fields when message 0
	 * arrives.
	 */
	final Handler handler=new SoundHandler(this); 

	/**
	 * Static so that helper classes holding the activity can set the flag without direct field
	 * access.
	 */
	static void setResourceLoaded(SoundAnimationActivity activity) {
		activity.resourceLoaded = true;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "Wakelock", "WakelockTimeout" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The return after finish() stops the layout, wake lock and dialog from being created when
	    // there is no mounted storage.
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    	Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
	    	finish();
	    	return;
	    }
		setContentView(R.layout.z_virtual);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on. It is acquired in onResume and released in
		// onPause, so the two calls must stay paired.
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		// The paused flag is static and outlives earlier instances, so each new activity clears it
		// before any controller exists.
		AnimationController.paused=false;
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnDismissListener(new DismissListener(this));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Waiting for resource!");
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		File dir = new File(ResourcePaths.baseDir);
		// Only the directory and this one frame file are checked; when both exist, all resources
		// are assumed present and the download is skipped.
		File file = new File(ResourcePaths.baseDir + "/tsy/tsy0001.a");
		if (dir.exists() && dir.isDirectory() && file.exists()) {
			Log.i("SoundAnimationActivity","all exists!!");
			progressDialog.show();
			// Even with zero delay, the message is handled on a later loop turn, after onCreate
			// has returned and the dialog is showing.
			handler.sendEmptyMessageDelayed(0, 0);
		} else {
	    	progressDialog.setMessage("Get Resource");
	    	// This message replaces the one set on the line above, so only "Downloading resource"
	    	// is shown.
	    	progressDialog.setMessage("Downloading resource");
	    	progressDialog.show();
			loadThread = new ResourceDownloadThread(this);
			loadThread.start();
		}
	}

	// Applies the downloaded images and animations to the layout and creates the animation controller.
	static void initViews(SoundAnimationActivity activity) {
		// This touches views, so it must run on the UI thread after setContentView. Each image is
		// read from a fixed file name under baseDir.
		Bitmap sunBitmap = BitmapFactory.decodeFile(ResourcePaths.baseDir + "/ty");
		activity.findViewById(R.id.image_sun).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), sunBitmap));
		// Turns once about the view's own centre every 15 seconds. The linear interpolator keeps
		// the speed even across the endless repeats.
		Animation sunRotation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator interpolator = new LinearInterpolator();
		sunRotation.setDuration(15000);
		sunRotation.setRepeatCount(Animation.INFINITE);
		sunRotation.setInterpolator(interpolator);
		activity.findViewById(R.id.image_sun).startAnimation(sunRotation);
		Bitmap cloudBitmap1 = BitmapFactory.decodeFile(ResourcePaths.baseDir + "/yun1");
		activity.findViewById(R.id.imageView1)
				.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), cloudBitmap1));
		Bitmap cloudBitmap2 = BitmapFactory.decodeFile(ResourcePaths.baseDir + "/yun2");
		activity.findViewById(R.id.imageView2)
				.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), cloudBitmap2));
		// Slides the cloud group horizontally from one parent width left of its place to 1.5
		// parent widths right over 35 seconds, with no vertical movement. No interpolator is set,
		// so the platform default applies.
		Animation cloudMove = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
				Animation.RELATIVE_TO_PARENT, 1.5f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		cloudMove.setDuration(35000);
		cloudMove.setRepeatCount(Animation.INFINITE);
		activity.findViewById(R.id.cloud).startAnimation(cloudMove);
		activity.animationImage = (ImageView) activity.findViewById(R.id.imageView_animation1);
		Bitmap backBitmap = BitmapFactory.decodeFile(ResourcePaths.baseDir + "/fanhui");
		ImageButton backButton = (ImageButton) activity.findViewById(R.id.button_back);
		backButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), backBitmap));
		backButton.setOnTouchListener(new BackButtonTouchListener(activity));
		backButton.setOnClickListener(activity);
		Bitmap backgroundBitmap = BitmapFactory.decodeFile(ResourcePaths.baseDir + "/bj960");
		activity.findViewById(R.id.allview)
				.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), backgroundBitmap));
		// The same dialog is reused for the loading phase and made non-cancelable before the
		// controller receives it.
		activity.progressDialog.setMessage("Wait for loading resource");
		activity.progressDialog.setCancelable(false);
		activity.animationController = new AnimationController(activity, activity.animationImage,
				activity.progressDialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		if (animationController != null) {
				animationController.getHandler().sendEmptyMessageDelayed(7, 0);
		} else {
			// No controller exists yet, so the resumed state is recorded only in the static flag.
			AnimationController.paused=false; 
		}
	}

	@Override
	protected void onPause() {
		wakeLock.release();
		if (animationController != null) {
				// Message 6 is sent before super.onPause, while the wake lock has already been
				// released.
				animationController.getHandler().sendEmptyMessageDelayed(
						6, 0);
		}else{
			AnimationController.paused=true; 
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (animationController != null) {
			animationController.getHandler().sendEmptyMessageDelayed(
					8, 0);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		}
	}
}
