/*
 * A frame layout that shows or hides an inflated list inside one child container and animates the
 * height change. Call inflateContent first, after the children exist: it finds the container,
 * fills it with the list layout and hides it. Until then, isExpanded returns false and toggle does
 * nothing. toggle reads the container's visibility to pick a direction: a visible container
 * collapses from its measured height, and a hidden one is measured, zeroed and shown, then
 * expanded toward that height.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.velbetro.sayhi.R;

public class ExpandableLayoutView extends FrameLayout {
  /**
   * Stays null until inflateContent finds the container, and each method checks it first.
   */
  private FrameLayout expandableContent = null;

  public ExpandableLayoutView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public ExpandableLayoutView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Get the expanded flag of the layout.
   *
   * @return Returns true if the layout is expanded and false otherwise.
   */
  public final boolean isExpanded() {
    // Expansion depends only on the container's visibility.
    return expandableContent != null && expandableContent.getVisibility() == View.VISIBLE;
  }

  public final void inflateContent() {
    // Searches this view's descendants, so the children must already be inflated.
    expandableContent = findViewById(R.id.expandable_mood_content);
    if (expandableContent == null) return;

    // Passes attachToRoot as false so the container's layout params are used, then adds the view
    // explicitly.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.include_mood_list, expandableContent, false);
    expandableContent.addView(view);
    expandableContent.setVisibility(View.GONE);
  }


  /**
   * Toggles expansion of the layout.
   */
  public final void toggle() {
    if (null == expandableContent) return;
    final boolean expanded = isExpanded();
    final float from = expanded ? 180 : 0;
    final float to = expanded ? 0 : 180;
    final Animation arrow = new RotateAnimation(from, to,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    );
    arrow.setDuration(200);
    arrow.setFillAfter(true);
    arrow.setFillBefore(true);


    if (expandableContent.getVisibility() == View.VISIBLE) {
      if (expandableContent != null) {
        // The current measured height is the starting point of the collapse.
        final int origHeight = expandableContent.getMeasuredHeight();

        final Animation animation = new CollapseAnimation(expandableContent, origHeight);
        animation.setDuration(200);
        expandableContent.startAnimation(animation);
        invalidate();
      }
    } else {
      if (expandableContent != null) {

        // need to force a measure since we are setting to VISIBLE
        expandableContent.measure(
            MeasureSpec.makeMeasureSpec(((View) expandableContent.getParent()).getWidth(), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        // With width capped at the parent's width and height unconstrained, this is the full
        // content height the expansion grows toward.
        final int origHeight = expandableContent.getMeasuredHeight();
        // Setting the height to zero before making the container visible keeps the content from
        // flashing at full size before the animation starts.
        expandableContent.getLayoutParams().height = 0;
        expandableContent.setVisibility(View.VISIBLE);
        final Animation animation = new ExpandAnimation(expandableContent, origHeight);
        animation.setDuration(200);
        expandableContent.startAnimation(animation);
        invalidate();
      }
    }
  }

}
