/*
 * Shows a gift image from app-private storage in a dimmed window that any touch on the root layout
 * closes. onCreate registers closeReceiver and calls loadGift, which builds a file name from the
 * "chrl.dt" extra and decodes that file into the image view. When the file is absent, loadGift
 * asks IMWrap to fetch it and shows the progress bar. A later "chrl.gotgl" broadcast hides the bar
 * and then either runs loadGift again or shows a toast and closes. The receiver stays registered
 * from onCreate until onDestroy.
 */
package com.velbetro.sayhi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.util.Logger;

import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Show the Gift image as a dialog over a dimmed background. If the image is
 * not stored locally yet, it is requested and shown once it has been fetched.
 */
public class GiftViewActivity extends AppCompatActivity {
	final private static String TAG = "GiftViewActivity";

	private final IntentFilter filter;
	private ProgressBar progressBar;

	/**
	 * The filter is built once per instance. onCreate registers the receiver with it and onDestroy
	 * removes it, so broadcasts are handled for the whole life of the activity.
	 */
	public GiftViewActivity() {
		// Both actions are delivered to closeReceiver, but it only acts on "chrl.gotgl".
		final IntentFilter ft = new IntentFilter();
		ft.addAction("chrl.aem");
		ft.addAction("chrl.gotgl");
		filter = ft;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setWindowDim(this, 0.75f);
		this.setContentView(R.layout.gift_view);
		// progressBar must be assigned before loadGift runs, because its not-found path makes the
		// bar visible.
		progressBar = (ProgressBar) findViewById(android.R.id.icon1);
		// Registering before loadGift means the receiver is already in place when a fetch started
		// inside loadGift reports back.
		registerReceiver(closeReceiver, filter);
		loadGift(this);
	}

	/**
	 * Lets the receiver toggle the bar: true shows it, and false uses GONE so the bar also gives
	 * up its layout space.
	 */
	static void setProgressVisible(GiftViewActivity activity, boolean onoroff) {
		activity.progressBar.setVisibility(onoroff ? View.VISIBLE : View.GONE);
	}

	private void loadGift(final AppCompatActivity activity) {
		final Intent intent = activity.getIntent();
		final String giftname;
		// Only the second underscore-separated part is used: "x_42" gives "g-f_42", and "a_b_c"
		// gives "g-f_b". A value with no underscore gives a single element, so the name is empty.
		String[] array = intent.getStringExtra("chrl.dt").split("_");
		if (array == null || array.length <= 1) {
			giftname = "";
		} else {
			giftname = "g-f_" + array[1];
		}

		FileInputStream fis = null;
		try {
			// openFileInput reads from the app's private files directory; a FileNotFoundException
			// means the gift has not been fetched yet.
			fis = activity.openFileInput(giftname);
			final Bitmap bmp = BitmapFactory.decodeStream(new BufferedInputStream(fis));
			if (bmp == null) {
			} else {
				final BitmapDrawable avatarDrawable = new BitmapDrawable(activity.getResources(), bmp);
				((ImageView)findViewById(android.R.id.icon)).setImageDrawable(avatarDrawable);
			}
		} catch (FileNotFoundException e) {
			// not stored locally yet: request it and wait for the broadcast
			if (giftname == null || giftname.isEmpty()) {
				// An empty name cannot be fetched, so there is nothing to wait for.
				finish();
				return;
			} else {
				// A result of -1 is treated as the request not starting; any other value leaves
				// the bar spinning until the broadcast arrives.
				if (IMWrap.getInstance().fetchGiftLarge(giftname) == -1) {
					AppUtils.showToast(GiftViewActivity.this,
							R.string.error_try_later);
					finish();
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.e("GiftViewActivity", "exception in giftView!! finish!!");
			finish();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		// The listener is reached on every path except the empty-name return, and is set again
		// each time the receiver reruns loadGift.
		findViewById(R.id.layout_total).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						finish();
						return true;
					}

				});
	}


	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				final String action = intent.getAction();
				if (action.equals("chrl.gotgl")) {
					GiftViewActivity.setProgressVisible(GiftViewActivity.this,
							false);
					// The boolean "chrl.dt" extra reports the fetch result; when it is missing the
					// default is false, so the activity closes with a toast.
					boolean successful = intent.getBooleanExtra("chrl.dt", false);
					if (successful) {
						loadGift(GiftViewActivity.this);
					} else {
						AppUtils.showToast(GiftViewActivity.this,
								R.string.error_try_later);
						finish();
						return;
					}
				}
			} catch (Exception e) {
				// Any failure, including a broadcast with no action, is only logged and the
				// activity stays open.
				Logger.logError(TAG, "ERROR in onRecieve!!!", e);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

}
