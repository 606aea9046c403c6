/*
 * Pulse effect made of two full-size copies of one circle: one fades in and out while the other
 * grows and fades, and each start() plays this once for about a second before hiding. start()
 * posts message 0 to a handler on the main looper. If nothing is running, the handler posts
 * StartRunnable, which shows the view and starts both animation sets, and schedules a hide after
 * 1050 ms. Message 1 stops the pulse at once, and all state changes run on the main thread.
 */
package common.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SpreadView extends FrameLayout {

	private Context context;
	private SpreadHandler handler;
	private StartRunnable startRunnable;

	private ImageView image1;
	private ImageView image2;
	private AnimationSet fadeSet;
	private AnimationSet scaleSet;

	/**
	 * True from the start message that begins a pulse until the hide; start() calls made in
	 * between are ignored rather than restarting it.
	 */
	private boolean running;
	/**
	 * Both images share this drawable, so setColor recolours both at once.
	 */
	private final GradientDrawable circleDrawable = new GradientDrawable();

	public SpreadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpreadView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		handler = new SpreadHandler(context.getMainLooper());
		startRunnable = new StartRunnable();

		circleDrawable.setShape(GradientDrawable.OVAL);

		// Stays hidden until StartRunnable runs.
		setVisibility(View.GONE);
		final LayoutParams layoutParams = 
				new LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.MATCH_PARENT);

		image1 = new ImageView(context);

		image1.setBackground(circleDrawable);

		
		image2 = new ImageView(context);
		image2.setBackground(circleDrawable);
		

		addView(image1, layoutParams);
		addView(image2, layoutParams);

		// The children are set to fade in over 0–200 ms, fade down to 0.2 over 200–900 ms, and
		// fade out to 0 over 900–1000 ms, inside a 1000 ms set.
		fadeSet = new AnimationSet(true);
		final Animation a1 = new AlphaAnimation(0.0f, 1.0f);
		a1.setDuration(200L);
        a1.setInterpolator(new LinearInterpolator());

		final Animation a2 = new AlphaAnimation(1.0f, 0.2f);
		a2.setDuration(700L);
		a2.setStartOffset(200L);
		a2.setInterpolator(new AccelerateDecelerateInterpolator());


		final Animation a3 = new AlphaAnimation(0.2f, 0.0f);
		a3.setDuration(100L);
		a3.setStartOffset(900L);
        a3.setInterpolator(new LinearInterpolator());


		fadeSet.setDuration(1000);
		// fillAfter keeps the last frame until clearAnimation is called when the pulse hides.
		fadeSet.setFillAfter(true);
		fadeSet.addAnimation(a1);
		fadeSet.addAnimation(a2);
		fadeSet.addAnimation(a3);

		scaleSet = new AnimationSet(true);
		// Grows from 1.0 to 1.2 around the view's centre over 1000 ms, fading in for 125 ms and
		// out over the remaining 875 ms.
		Animation scaleAnimation = 
				new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f, 
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);

		Animation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeAnimation.setDuration(125);

		Animation fadeAwayAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAwayAnimation.setDuration(875);
		fadeAwayAnimation.setStartOffset(125);

		scaleSet.setFillAfter(true);

		scaleSet.addAnimation(scaleAnimation);
		scaleSet.addAnimation(fadeAnimation);
		scaleSet.addAnimation(fadeAwayAnimation);
	}

	public final void setColor(final int c) {
		circleDrawable.setColor(c);
	}
	final class SpreadHandler extends Handler {
		SpreadHandler(final Looper looper) {
			super(looper);
		}
		
		/**
		 * Resets running through the outer view of the given handler, so the next start() can play
		 * again.
		 */
		public void hide(SpreadHandler sp) {
			
			SpreadView outer = sp.getOuter();
            outer.running = false;
            outer.image1.clearAnimation();
            outer.image2.clearAnimation();
            outer.setVisibility(View.GONE);
			
		}

		@Override
		public final void handleMessage(final Message msg) {
			if(msg.what == 0) {
				if(running == false) {
					running = true;
					handler.post(startRunnable);
					// 1050 ms leaves 50 ms after the 1000 ms animations before the view is cleared
					// and hidden.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
                            hide(SpreadHandler.this);
							
						}
					}, 1050);
				}
			}
			else if(msg.what == 1) {
				// Stops at once; removing startRunnable also cancels a pulse that was posted but
				// not yet shown.
				running = false;
				image1.clearAnimation();
				image2.clearAnimation();
				setVisibility(View.GONE);
				handler.removeCallbacks(startRunnable);
			}
		}
		private SpreadView getOuter() {
			return SpreadView.this;
		}
	}

	private final class StartRunnable implements Runnable {
		StartRunnable() {}
		@Override
        public final void run() {
			final SpreadView outer = SpreadView.this;
			outer.setVisibility(View.VISIBLE);
			outer.image1.startAnimation(outer.fadeSet);
			outer.image2.startAnimation(outer.scaleSet);

		}
	}
	public final void start() {
		// Goes through the handler so the pulse always starts on the main thread, whichever thread
		// calls start().
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
