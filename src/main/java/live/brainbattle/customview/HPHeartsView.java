/*
 * Shows hit points as five hearts, with a row of full hearts clipped from the left over a row of
 * empty ones. showHearts reads the current hp from AppExecutors, sets the clip, and posts
 * refreshTask after the stored delay. The static refresh runs showHearts again with that delay.
 * Becoming visible restarts this cycle, and being hidden removes the pending task.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.velbetro.sayhi.moxi_app.R;

import mc.ProfileCallbackHolder;

import sg.AppExecutors;

public class HPHeartsView extends AppCompatImageView {

	public HPHeartsView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HPHeartsView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * -1 means no delay has been set; showHearts ignores negative values, so a visibility change
	 * before the first showHearts does nothing.
	 */
	private int delayMillis = -1;
	private final Runnable refreshTask = new ProfileCallbackHolder(this, 3);

	public static void refresh(final HPHeartsView view) {
		view.showHearts(view.delayMillis);
	}
	
	/**
	 * The clip is revealed from the left edge, so its level decides how much of the full-heart row
	 * shows.
	 */
	private final ClipDrawable heartsClip = new ClipDrawable(buildHearts(R.drawable.like_full),
			Gravity.LEFT, ClipDrawable.HORIZONTAL);

	/**
	 * The empty row is the bottom layer and the clipped full row sits on top of it.
	 */
	private final LayerDrawable heartsLayers = new LayerDrawable(new Drawable[] { buildHearts(R.drawable.like_empty), heartsClip });

	private LayerDrawable buildHearts(final int heartRes) {
		final int maxHearts = 5;
		final Drawable[] heartsDrawable = new Drawable[maxHearts];
		for (int i = 0; i < maxHearts; i++) {
			heartsDrawable[i] = getResources().getDrawable(heartRes);
		}

		// lay the hearts out side by side in one drawable
		final LayerDrawable root = new LayerDrawable(heartsDrawable);
		// Each heart is inset into its own slot of one heart's width: with width 20 and total 100,
		// layer 0 gets insets (0, 80), layer 2 gets (40, 40) and the last layer gets (80, 0).
		final int width = heartsDrawable[0].getIntrinsicWidth();
		final int totalWidth = width * maxHearts;
		for (int i = 0; i < maxHearts; i++) {
			if (i < (maxHearts - 1)) {
				root.setLayerInset(i, i * width, 0, totalWidth - (i + 1) * width, 0);
			} else {
				root.setLayerInset(i, Math.max(i, 1) * width, 0, 0, 0);
			}
		}
		return root;
	}

	public final void showHearts(final int refreshDelay) {
		// A negative delay returns without reading hp or posting anything.
		if (refreshDelay < 0) return;
		
		this.delayMillis = refreshDelay;
		
		final double hp = AppExecutors.getHp();
		final double MAX_HP = 5D;
		// Level runs from 0 to 10000 over 0 to 5 hp: hp 3.5 gives 0.7 * 10000 = 7000, showing
		// three and a half hearts.
		heartsClip.setLevel((int) Math.round((hp / MAX_HP) * 10000.0));
		setImageDrawable(heartsLayers);

		// Removing first keeps at most one refresh pending, even when showHearts runs again before
		// the last one fires.
		removeCallbacks(refreshTask);
		postDelayed(refreshTask, refreshDelay);
	}

	@Override
	protected final void onVisibilityChanged(final View changedView, final int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			showHearts(delayMillis);
		} else {
			removeCallbacks(refreshTask);
		}
	}
}
