/*
 * Displays the image named by the intent's data URI in a touch-zoomable view, with zoom buttons
 * that hide themselves. onCreate finishes at once if there is no URI. Otherwise it wires touch and
 * gesture listeners, the zoom controller and the save, delete and share buttons, then starts
 * LoadImageTask. hideHandler and hideControlsTask hide the controls two seconds after the last
 * touch. onStop drops the bitmap and sets imageCleared, so the next onStart reloads it from the
 * same URI. While stopped is true, dispatchTouchEvent swallows all touches.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.velbetro.sayhi.R;

import common.customview.ImageViewTouchBase;

/**
 * Displays an image on the screen with zoom controls.
 */
public class ImageViewActivity extends Activity {

    int screenWidth;

    common.customview.ImageHelper imageHelper;

    /**
     * Starts true and becomes false only in onStart, so touches before the activity is started are
     * dropped.
     */
    private boolean stopped=true;

    /**
     * Set in onStop after the bitmap is cleared and checked in onStart to trigger a reload.
     */
    private boolean imageCleared=false;

    private final Runnable hideControlsTask = new HideControlsRunnable(this);
    ImageViewTouchBase imageView;
    GestureDetector gestureDetector;
    View topView;
    View bottomView;
	ZoomButtonsController zoomController;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        common.utils.MediaUtils.applyWindowScale(this, 0.75f);
        if (getIntent().getData() == null) {
            finish();
            return;
        }
        setContentView(R.layout.zimage_view);
        topView = findViewById(android.R.id.icon1);
        bottomView = findViewById(android.R.id.primary);
        imageView = (ImageViewTouchBase) findViewById(android.R.id.icon);
        // on the frame: the zoom controls take over the picture's own touch listener while shown
        ((View) imageView.getParent()).setOnTouchListener(new ImageTouchListener(this));
        gestureDetector = new GestureDetector(this, new GestureListener(this));
        TouchHelper touchHelper = new TouchHelper(this);
        bottomView.setOnTouchListener(new ImageTouchListener2(this, touchHelper));
        zoomController=new ZoomButtonsController(imageView);
        zoomController.setZoomSpeed(100);
        // Automatic dismissal is off, so hiding relies on scheduleHide and hideZoomControls.
        zoomController.setAutoDismissed(false);
        zoomController.setOnZoomListener(new ZoomListener(this));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in physical pixels of the default display, captured once at creation.
        screenWidth=metrics.widthPixels;
        
        bindButtons(this);
        
        String uriString = (getIntent().getData().toString());
        new LoadImageTask(this, uriString).execute();
    }

    static void bindButtons(Activity activity){
    	activity.findViewById(R.id.bt_save).setOnClickListener(new SaveClickListener(activity));
        activity.findViewById(R.id.bt_delete).setOnClickListener(new DeleteClickListener(activity));
        activity.findViewById(R.id.bt_share).setOnClickListener(new ShareClickListener(activity));
    	
    }

    // Picks a sample size that keeps the decoded image at least maxSize pixels where the source allows it.
    static int computeSampleSize(BitmapFactory.Options options, int maxSize) {
        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Integer division, so maxSize must be positive. Example with 3000x2000 and maxSize 1000:
        // ratio is max(3, 2) = 3. Width 3000/3 = 1000 is not below 1000, so it stays. Height
        // 2000/3 = 666 is below it, so ratio drops to 2 and the result is 2.
        int ratio = Math.max(width / maxSize, height / maxSize);
        if (ratio > 1) {
            if (ratio > 1 && width > maxSize && width / ratio < maxSize) {
                ratio--;
            }
            if (ratio > 1 && height > maxSize && height / ratio < maxSize) {
                ratio--;
            }
            // A ratio of 0 or 1, meaning the source is at most about maxSize in both dimensions,
            // keeps the sample size at 1.
            if (ratio > 1) {
                sampleSize = ratio;
            }
        }
        return sampleSize;
    }
    
    final void updateZoomButtons() {
        final float zoom = imageView.getScale();
        
       // Zoom in is enabled until maxScale is reached, and zoom out only while the image is scaled
       // above 1.
       zoomController.setZoomInEnabled(zoom < imageView.maxScale);
       zoomController.setZoomOutEnabled(zoom > 1);
    }

    static void showZoomControls(ImageViewActivity activity) {
        activity.updateZoomButtons();
        activity.zoomController.setVisible(true);
    }

    final void scheduleHide(){
    	// Removing the pending task first means each touch pushes the hide back rather than
    	// stacking several hides.
    	hideHandler.removeCallbacks(hideControlsTask);
        hideHandler.postDelayed(hideControlsTask, 2000);        
    }
    final void hideZoomControls() {
    	zoomController.setVisible(false);
    }

	final HideHandler hideHandler = new HideHandler(this);
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks the event as consumed, so no view receives touches while the
		// activity is stopped.
		if (stopped){
			return true;
		}
		if (zoomController.isVisible()) {
			scheduleHide();
		}
		return super.dispatchTouchEvent(ev);
	}

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
    	// The null check is needed because onCreate may finish before the controller is created,
    	// yet onDestroy still runs.
    	if(zoomController!=null){
    		zoomController.setVisible(false);
    	}
        if (imageHelper != null) {
            imageHelper.release();
            imageHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped=false;
        if (imageCleared) {
            imageCleared=false;
            // Reloads from the same intent URI that onCreate used, because onStop cleared the
            // bitmap.
            new LoadImageTask(this, getIntent().getData().toString()).execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped=true;
        // Cancels pending hide work before hiding the controls directly, so no delayed task runs
        // after the stop.
        hideHandler.cancelAll();
        hideZoomControls();
        imageView.setImageBitmap(null);
        imageCleared=true;
    }

}
