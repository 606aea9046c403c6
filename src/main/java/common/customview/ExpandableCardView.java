/*
 * Card with a collapsible content area. inflateInto places a layout into a FrameLayout found
 * inside the card and hides it; toggle then animates that container open or shut with
 * ExpandAnimation or CollapseAnimation. inflateInto must run first: until it finds its container,
 * toggle does nothing and isExpanded returns false.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

public class ExpandableCardView extends CardView {
	private FrameLayout contentContainer = null;
	
	public ExpandableCardView(Context context, AttributeSet attrs) {
		super(context, attrs,0);
	}

	public ExpandableCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void toggle(int duration) {
		if(contentContainer == null) {
			return;
		}
		// A non-positive duration falls back to 200 ms.
		if (duration <= 0) {
			duration = 200;
		}
		// Visibility serves as the expanded flag: GONE after inflateInto, and VISIBLE as soon as
		// expanding starts.
		if (contentContainer.getVisibility() == View.VISIBLE) {
			final View content = contentContainer;
			if (content != null) {
				final int viewHeight = content.getMeasuredHeight();
				final Animation a = new CollapseAnimation(this, content,
						viewHeight);
				a.setDuration(duration);
				content.startAnimation(a);
				invalidate();
			}
		} else {
			final View content = contentContainer;
			if (content != null) {
				// measure the hidden content for its full height, then expand from zero
				final ViewGroup.LayoutParams lp;
				final int hi;

				// Measures with the parent's width as a limit and an unspecified height, to get
				// the content's natural height while it is still hidden.
				content.measure(MeasureSpec.makeMeasureSpec(((View) content.getParent()).getWidth(),
						MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED));
				hi = content.getMeasuredHeight();
				lp = content.getLayoutParams();
				// Setting height 0 together with VISIBLE makes the content start fully collapsed
				// before the animation grows it to hi.
				lp.height = 0;
				content.setVisibility(View.VISIBLE);

				final Animation a = new ExpandAnimation(this, content, hi);
				a.setDuration(duration);
				content.startAnimation(a);
				invalidate();
			}
		}
	}
	
	public boolean isExpanded() {
		return (contentContainer != null && contentContainer.getVisibility() == View.VISIBLE);
	}
	

    public View inflateInto(int cViewId, int lId) {
    	contentContainer = (FrameLayout) findViewById(cViewId);
    	// An id that matches nothing returns null and leaves the card with no content to toggle.
    	if(contentContainer==null) {
    		return null;
    	}
    	// Inflating with attachToRoot false still applies the container's layout params; the view
    	// is then added explicitly.
    	View v = LayoutInflater.from(getContext()).inflate(lId, contentContainer, false);
    	contentContainer.addView(v);
		contentContainer.setVisibility(View.GONE);
		return v;
    }
}
