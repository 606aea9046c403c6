/*
 * Displays an image file, named by the intent's data string, in a zoomable and pannable view with
 * save, delete and share buttons. If the file is absent, onCreate has IMWrap fetch it from a
 * bucket and file name given in extras, then calls loadImage when the callback fires. loadImage
 * decodes on an AsyncTask background thread, using a sample size chosen from the screen width, and
 * posts the bitmap to ImageHandler. On the UI thread the handler swaps the bitmap into the view,
 * releasing the previous ImageHolder, and replaces the progress view with the content. The gesture
 * and scale listeners drive double-tap zoom, panning and pinch scaling between 1 and maxScale, and
 * zoom buttons hide 2000 ms after the last touch. The stopped flag swallows all touches from
 * onStop until the next onStart.
 */
package com.velbetro.sayhi.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.AppCompatActivity;

import app.util.Logger;

import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

import common.customview.ImageHolder;
import common.customview.ImageViewTouchBase;
import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageViewActivity2 extends AppCompatActivity {
	/**
	 * Owns the holder currently shown; it is released before being replaced and in onDestroy.
	 */
	private ImageHolder displayedBitmap;
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	private int screenWidth;

	private ImageViewTouchBase imageView;
	private View progressView;
	private View contentView;
	private ZoomButtonsController zoomController;
	/**
	 * Starts true, so touches are ignored until onStart runs.
	 */
	private boolean stopped = true;
	/**
	 * Built together with the activity, so it is bound to the main looper; the background decode
	 * hands its result over through it.
	 */
	private ImageHandler handler = new ImageHandler(this);

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity has been collected is dropped.
	 */
	static class ImageHandler extends Handler {
		private final WeakReference<ImageViewActivity2> activityRef;

		public ImageHandler(final ImageViewActivity2 activity) {
			activityRef = new WeakReference<ImageViewActivity2>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final ImageViewActivity2 activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// A what of 100 carries a Runnable to run on the UI thread; onStop removes any still
			// queued.
			case 100:
				((Runnable) msg.obj).run();
				break;
			// A what of 200 carries the decoded bitmap; a null bitmap (failed decode) leaves the
			// progress view showing.
			case 200:
				final Bitmap bmp = (Bitmap) msg.obj;
				if (bmp == null) {
					return;
				}
				if (activity.displayedBitmap != null) {
					activity.displayedBitmap.release();
					activity.displayedBitmap = null;
				}
				activity.displayedBitmap = new ImageHolder(bmp, 0);

				activity.imageView.setImageState(activity.displayedBitmap, true);

				// A fresh detector is bound to the image view, so the new ScaleListener starts
				// with scaleFactor at 1.
				activity.scaleDetector = new ScaleGestureDetector(activity,
						new ScaleListener(activity.imageView));

				activity.progressView.setVisibility(View.GONE);
				activity.contentView.setVisibility(View.VISIBLE);
				activity.updateZoomButtons();
				break;
			}
		}
	}

	private final Runnable hideZoomTask = new Runnable() {
		@Override
		public void run() {
			hideZoomControls(ImageViewActivity2.this);
		}
	};

	static void showZoomControls(ImageViewActivity2 activity) {
		activity.updateZoomButtons();
		activity.zoomController.setVisible(true);
	}

	/**
	 * Removing first means repeated calls restart the 2000 ms timer instead of stacking several
	 * hides.
	 */
	static void scheduleHideZoom(ImageViewActivity2 activity) {
		activity.handler.removeCallbacks(activity.hideZoomTask);
		activity.handler.postDelayed(activity.hideZoomTask, 2000);
	}

	static void hideZoomControls(ImageViewActivity2 activity) {
		try {
			activity.zoomController.setVisible(false);
		} catch (Exception e) {
			Logger.logException("ImgViewAct2", e);
		}
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			float scale = imageView.getScale();
			// A double tap toggles zoom: above scale 1 it resets to fit. Otherwise it pans the
			// tapped point to the centre and zooms to 3x there; on a 1000x800 view, a tap at (700,
			// 300) pans by (-200, 100).
			if (scale > 1.0f) {
				imageView.zoomTo(1f);
			} else {
				final ImageViewTouchBase imageViewTouchBase = imageView;
				imageViewTouchBase.panBy(
						imageViewTouchBase.getWidth() / 2f - e.getX(),
						imageViewTouchBase.getHeight() / 2f - e.getY());
				imageViewTouchBase.zoomToPoint(3f,
						imageViewTouchBase.getWidth() / 2f,
						imageViewTouchBase.getHeight() / 2f);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx,
				float dy) {
			final ImageViewTouchBase imageViewTouchBase = imageView;
			// Panning only applies while zoomed in. onScroll distances run opposite to the finger,
			// hence the negation.
			if (imageViewTouchBase.getScale() > 1f) {
				imageViewTouchBase.translate(-dx, -dy);
				imageViewTouchBase.center(true, true);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings and taps are consumed without action.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}
	}// GestureListener

	private static class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Holds the last scale this listener accepted.
		 */
		float scaleFactor = 1.0f;
		private final ImageViewTouchBase imageView;

		public ScaleListener(final ImageViewTouchBase imageViewtouchBase) {
			imageView = imageViewtouchBase;
		}

		@Override
		public boolean onScale(final ScaleGestureDetector detector) {
			final ImageViewTouchBase imageViewtouchBase = imageView;
			// For example, scale 2.0 and factor 1.1 give 2.2, which is applied if it does not
			// exceed maxScale; anything below 1 is refused. Returning false tells the detector to
			// keep accumulating its factor from the last accepted event.
			final float scale = imageViewtouchBase.getScale() * detector.getScaleFactor();
			// Don't let the object get too small or too large.
			if (scale > imageViewtouchBase.maxScale || scale < 1.0f) {
				return false;
			}
			this.scaleFactor = scale;
			imageViewtouchBase.zoomTo(scaleFactor);
			return true;
		}
	}

	private void loadImage() {
		// The path is read once on the UI thread and captured for the background decode.
		final String path = getIntent().getData().toString();
		(new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				contentView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Decoding takes two passes: first only the bounds, then the pixels at the chosen
				// sample size.
				BufferedInputStream bis;
				try {
					bis = new BufferedInputStream(new FileInputStream(path));
				} catch (FileNotFoundException e) {
					return null;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, opts);
				try {
					bis.close();
				} catch (IOException e) {
				}
				// downsample, but keep each side at least as large as the screen width
				final int iconsize = screenWidth;
				final int w = opts.outWidth;
				final int h = opts.outHeight;
				// Example with a 1080-pixel screen and a 4000x3000 image: max(3, 2) is 3. 4000/3 =
				// 1333 keeps the width check, but 3000/3 = 1000 falls below 1080, so the value
				// drops to 2 and decodes at about 2000x1500. BitmapFactory may further round
				// inSampleSize down to a power of two.
				int sample_mode = Math.max(w / iconsize, h / iconsize);
				if (sample_mode > 1) {
					if (sample_mode > 1 && w > iconsize) {
						int temp = w / sample_mode;
						if (temp < iconsize) {
							--sample_mode;
						}
					}
					if (sample_mode > 1 && h > iconsize) {
						int temp = h / sample_mode;
						if (temp < iconsize) {
							--sample_mode;
						}
					}
				}
				// An image smaller than the screen gives 0 here, which becomes 1, meaning full
				// size.
				if (sample_mode <= 1) {
					sample_mode = 1;
				}
				opts.inSampleSize = sample_mode;
				try {
					// The stream is reopened because the bounds pass already consumed the first
					// one.
					bis = new BufferedInputStream(new FileInputStream(path));
				} catch (FileNotFoundException e) {
					return null;
				}

				opts.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeStream(bis, null, opts);

				try {
					bis.close();
				} catch (IOException e) {
				}

				// A missing file returns before this point, leaving the progress view up.
				Message msg = Message.obtain();
				msg.what = 200;
				msg.obj = bmp;
				handler.sendMessage(msg);

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}).execute();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		if (stopped) {
			return true;
		}

		// While the buttons are visible, each touch restarts the 2000 ms hide timer, as
		// scheduleHideZoom does.
		if (zoomController.isVisible()) {
			handler.removeCallbacks(hideZoomTask);
			handler.postDelayed(hideZoomTask, 2000);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void updateZoomButtons() {

		final ImageViewTouchBase iviewtouchbase = imageView;

		float scale = iviewtouchbase.getScale();

		// Zoom in stays enabled below maxScale, and zoom out only above the fit scale of 1.
		zoomController.setZoomInEnabled(scale < iviewtouchbase.maxScale);
		zoomController.setZoomOutEnabled(scale > 1);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setWindowDim(this, 0.75f);
		this.setContentView(R.layout.zimage_view);

		// Without data there is nothing to show, so the activity closes before any view is set up.
		if (getIntent().getData() == null) {
			finish();
			return;
		}

		// Both extras default to true, so a button is hidden only when its extra is explicitly
		// false.
		if (!this.getIntent().getBooleanExtra("chrl.dt6", true)) {
			findViewById(R.id.bt_delete).setVisibility(View.GONE);
		}
		if (!this.getIntent().getBooleanExtra("chrl.dt10", true)) {
			findViewById(R.id.bt_save).setVisibility(View.GONE);
		}

		this.imageView = (ImageViewTouchBase) this.findViewById(android.R.id.icon);
		// Bitmaps the view lets go of are recycled at once.
		imageView.setRecycleListener(new ImageViewTouchBase.BitmapRecycler() {
			@Override
			public void recycle(final Bitmap b) {
				b.recycle();
			}
		});

		this.progressView = this.findViewById(android.R.id.icon1);
		final View contentView = this.contentView = this.findViewById(android.R.id.primary);

		gestureDetector = new GestureDetector(this, new GestureListener());

		// This initial detector is replaced each time a new bitmap arrives through ImageHandler.
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener(
				this.imageView));
		final ImageTouchListener imgListener = new ImageTouchListener(this);
		contentView.setOnTouchListener(new ImageViewTouchForwarder(this,
				imgListener));

		zoomController = new ZoomButtonsController(imageView);
		zoomController.setZoomSpeed(100);
		// With auto-dismiss off, only hideZoomTask, onStop and onDestroy hide the buttons.
		zoomController.setAutoDismissed(false);
		zoomController
				.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
					@Override
					public void onVisibilityChanged(boolean visible) {
						if (visible) {
							updateZoomButtons();
						}
					}

					@Override
					public void onZoom(boolean zoomIn) {
						if (zoomIn) {
							imageView.zoomIn();
						} else {
							imageView.zoomOut();
						}
						zoomController.setVisible(true);
						updateZoomButtons();
					}
				});

		final DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// loadImage reads screenWidth from its background thread, so it must be set before the
		// loadImage calls below.
		screenWidth = dm.widthPixels;
		final View.OnClickListener listener = new FileActionClickListener(this);

		findViewById(R.id.bt_save).setOnClickListener(listener);
		findViewById(R.id.bt_delete).setOnClickListener(
				new DeleteImageClickListener(this));
		findViewById(R.id.bt_share).setOnClickListener(
				new SharePicClickListener(this));

		// The data string is used directly as a file path.
		String displayfile = getIntent().getData().toString();
		File f = new File(displayfile);
		if (f.exists()) {
			loadImage();
		} else if (this.getIntent().hasExtra("chrl.dt2")) {
			// With "chrl.dt2" present, it gives the file name and "chrl.dt3" gives the bucket.
			final String filename = this.getIntent().getStringExtra(
					"chrl.dt2");
			final String bucket = this.getIntent().getStringExtra(
					"chrl.dt3");
			IMWrap.getInstance().fetchImageByIconName(bucket, filename,
					filename, new ITaskCallback.Stub() {
						@Override
						public void notifyTask(final int status,
								final String filePath) {
							// The callback's status and filePath are not read; loadImage decodes
							// from the data path again on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										loadImage();
									} catch (Exception e) {
									}
								}
							});
						}
					});
		} else if (this.getIntent().hasExtra("chrl.dt3")) {
			final String filename = this.getIntent().getStringExtra(
					"chrl.dt3");
			// With only "chrl.dt3", ProtocolParser splits it into bucket and name, and the whole
			// string is passed on as well.
			final String[] array = ProtocolParser.splitBucketName(filename);
			IMWrap.getInstance().fetchImageByIconName(array[0], array[1],
					filename, new ITaskCallback.Stub() {
						@Override
						public void notifyTask(final int status,
								final String filePath) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										loadImage();
									} catch (Exception e) {
									}
								}
							});
						}
					});

		} else {
			Log.e("ImgViewAct2", "file not found no DATA2 won't show img");
		}
	}

	@Override
	protected void onDestroy() {
		// zoomController is still null when onCreate finished early for lack of data.
		if (zoomController != null) {
			zoomController.setVisible(false);
		}
		if (displayedBitmap != null) {
			displayedBitmap.release();
			displayedBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		// An image shown before the last stop was cleared there, so it is decoded again.
		if (displayedBitmap != null) {
			loadImage();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
		// Only queued Runnable messages are dropped; a pending bitmap message is still delivered.
		handler.removeMessages(100);

		try {
			zoomController.setVisible(false);
		} catch (final Exception e) {
			Logger.logException("ImgViewAct2", e);
		}
		// The view is emptied while stopped, but displayedBitmap stays set, so onStart decodes the
		// image again.
		imageView.setImageState(new ImageHolder(null), true);
	}

}
