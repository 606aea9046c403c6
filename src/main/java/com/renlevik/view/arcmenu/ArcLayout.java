/*
 * Lays out a corner menu whose item views fan out along an arc and collapse back to the arc's
 * center point. addItem fills three parallel lists (items, labels, popping icons), and
 * addChildViews then attaches them and picks the arc angles. onMeasure derives the radius from the
 * arc angle and item count, and onLayout or layoutItems place each item at that radius when open
 * or at the center when closed. toggle starts staggered per-item animations; the last staggered
 * item posts onAnimationFinished, which relayouts and starts or clears the icon animations. The
 * touch listener, or updateHover plus clearPressedItem, enlarge the hovered item, notify the click
 * listener, fade every item and close the menu without animation.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import common.utils.AppUtils;

import com.velbetro.sayhi.R;

import anim.TranslateRotateAnimation;

import java.util.ArrayList;

/**
 * ViewGroup that arranges its item buttons evenly along an arc around a
 * corner point. Angles are in degrees, 0 pointing right and increasing
 * clockwise on screen.
 */
public class ArcLayout extends ViewGroup{

	/** Size of image button shown in menu, in pixels */
    protected int itemSize = 72;
 
    /** Size of menu icon shown in menu, in pixels */
    protected int iconSize = 50; 
 
    /** The padding between arc children */
    protected int padding = 0;
 
    /** The margin around the center child */
    protected int margin = 0;
 
    /** Start angle of the arc, in degrees. */
    protected float startAngle = 270.0f;
 
    /** End angle of the arc, in degrees. */
    protected float endAngle   = 360.0f;
    
    /** Radius of the arc, in pixels. Computed in onMeasure. */
    protected int radius;
    
    /**
     * computeRadius returns this value when there are fewer than two items, and otherwise returns
     * the larger of it and the computed radius, so the arc is never tighter than this.
     */
    private int maxRadius = 200;


	/**
	 * When true, layout places items at radius; when false, they all sit on the arc center.
	 */
	protected boolean opened = false;
	/**
	 * Set by toggle when item animations start and cleared in onAnimationFinished; while set,
	 * label layout is skipped and updateHover ignores input.
	 */
	protected boolean animating = false;
	protected boolean showLabels = false;

	/** index of the selected button or -1 if none is selected*/
	protected int selectedIndex = -1;
	
	/** index of the pressed (but not ready) button or -1 if none is pressed*/
	private int pressedIndex = -1;
	
	/**
	 * These three lists are parallel: addItem appends one entry to each, so index i of labels and
	 * icons belongs to items.get(i), and onLayout relies on that when it reads labels.get(i).
	 */
	protected ArrayList<View> items = new ArrayList<View>();
	protected ArrayList<View> icons = new ArrayList<View>();
	protected ArrayList<View> labels = new ArrayList<View>();
	
    
    // Listener used to dispatch click events.
    private View.OnClickListener onItemClickListener;

	/**
	 * labelGap is final, so it must be assigned here; both label spacings are converted from dp to
	 * pixels for this context's density.
	 */
	public ArcLayout(Context context) {
		super(context);

		this.startAngle = 270.0f;
		this.endAngle = 360.0f;
		labelPadding = AppUtils.dpToPx(context, 4);
		labelGap = AppUtils.dpToPx(context, 2);
	}
	
	/**
	 * Sets the onItemClickListener.
	 * @param listener the onItemClickListener
	 */
	void setOnItemClickListener(final View.OnClickListener listener) {
		onItemClickListener = listener;
	}
	
	/**
	 * Show all menu items
	 */
	public void showItems() {
		// Only changes visibility; positions stay as the last layout left them.
		for(View item: items) {
			item.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets the margin around the center of the arc.
	 *
	 * @param margin
	 *            the margin, in pixels
	 */
	public void setMargin(final int margin) {
		this.margin = margin;
	}

    /**
     * Sets the max radius of ArcLayout arc.
     * @param maxRadius the radius of ArcLayout arc
     */
    void setMaxRadius(final int maxRadius) {
    	this.maxRadius = maxRadius;
    }
    
    /**
     * Turning labels off hides them at once and stops their fade-in. Turning them on relayouts
     * now, unless an animation is running, in which case onAnimationFinished calls layoutItems and
     * shows them then.
     */
    void setShowLabels(final boolean showLabels) {
    	this.showLabels = showLabels;
    	if (!showLabels) {
    		for(View label: labels) {
    			label.clearAnimation();
    			label.setVisibility(View.INVISIBLE);
    		}
    	} else {
    		if (!animating) {
    			layoutItems();
    		}
    	}       
    }
	

	/**
	 * Expands the item at index
	 * @param index
	 */
    protected void enlargeItem(final int index) {
    	// -1 means no item, so callers can pass selectedIndex or pressedIndex unchecked. The width
    	// check makes repeated calls harmless. For example, itemSize 72 gives delta 14, so a 72 px
    	// item grows to 100 px around the same center.
    	if (index == -1) {
    		return;
    	}

    	final View view = items.get(index);
    	final int width = view.getRight() - view.getLeft();
		if (width > itemSize) {
    		return;
    	}

		int delta = itemSize / 5;
    	view.layout(view.getLeft() - delta, view.getTop() - delta, 
    			view.getRight() + delta, view.getBottom() + delta);
	}
	/**
	 * Restores the item to its normal state
	 * @param index
	 */
	protected void restoreItem(final int index) {
		if (index == -1) {
			return;
		}
		final View view = items.get(index);
		final int width = view.getRight() - view.getLeft();
		if (width == itemSize) {
			return;
		}
		
		// The shrink is derived from the current width, so it undoes enlargeItem exactly: a 100 px
		// item with itemSize 72 gets delta 14 and returns to 72 px.
		int delta = (view.getRight() - view.getLeft() - itemSize) /2;
		view.layout(view.getLeft() + delta, view.getTop() + delta, 
    			view.getRight() - delta, view.getBottom() - delta);
	}
	
    
    /**
     * Toggle open or closed, animating the child buttons at once.
     * @return whether the state is open or closed, after toggle.
     */
    public boolean toggle(final boolean withAnimation) {
		// On closing, the selected item shrinks back and the looping icons are hidden before any
		// animation starts.
		if (opened) {    			
			restoreItem(selectedIndex);
			invalidate();

			// hide all icons immediately
			
			for(View icon: icons) {
				icon.clearAnimation();
				icon.setVisibility(View.INVISIBLE);
			}
		}
		if (withAnimation) {
			final int size = items.size();
			for(int i = 0; i < size; i++) {
				animateItem(items.get(i), i, 300);
			}
			animating = true;
		}

        // animateItem captured the pre-flip state, so the flip must come after the loop. Without
        // animation, requestLayout lets onLayout place the items for the new state directly.
        opened = !opened;
        if (!withAnimation) {
        	requestLayout();
        }
        invalidate();
       
        return opened;
    }
    

	/** Animate a child view with alpha and scale */
	private Animation animateView(final View view, final boolean shouldScaleUp, final long duration) {
		
		// setAnimation only attaches the animation; it starts when the view is next drawn, which
		// is why callers invalidate afterwards.
		final Animation animation = createScaleAnimation(duration, shouldScaleUp);
		view.setAnimation(animation);
		return animation;
	}    
	private static Animation createScaleAnimation(
			final long duration, final boolean shouldScaleUp) {
		
		// A shared interpolator makes the deceleration apply to both parts. The view scales about
		// its center to 2x or to 0 while fading from opaque to transparent, and fillAfter keeps it
		// invisible until clearAnimation is called.
		final AnimationSet animationSet = new AnimationSet(true);
		final float from = 1F;
		final float to = shouldScaleUp? 2F: 0;
		Animation scale = new ScaleAnimation(
				from, //fromX
				to, //toX
				from, //fromY 
				to, //toY 
				Animation.RELATIVE_TO_SELF, 0.5f, //pivotX
				Animation.RELATIVE_TO_SELF, 0.5f);//pivotY
		animationSet.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0F);
		
		animationSet.addAnimation(alpha);
		
		animationSet.setDuration(duration);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(true);
		return animationSet;
	}
	/** Return the start offset of a child's animation */
	protected static long computeStartDelay(
			final int childCount, 
			final boolean isOpen, 
			final int index, 
			final float delayPercent, 
			final long duration, 
			final Interpolator interpolator) {
		// Start offsets are staggered and then reshaped by the interpolator. Example: 4 children,
		// delayPercent 0.1 and duration 300 give delay 30 and totalDelay 120; index 1 gives
		// viewDelay 30, fraction 0.25, and with a linear curve a 30 ms offset. When isOpen is true
		// the order is reversed, so the last item starts first.
		final float delay = delayPercent * duration;
		final long viewDelay = (long) ( computeIndex(isOpen, childCount, index) * delay); // view, reverse delay
		final float totalDelay = delay * childCount;

		return (long) (interpolator.getInterpolation(viewDelay / totalDelay) * totalDelay);
	}


	/** Adds a menu item together with its label and popping icon. */
	public void addItem(final View item, final String label) {
		// The label and icon created here are kept only in the lists; addChildViews attaches them
		// to the view tree.
		final Context context = getContext();
		
		final TextView labelView = new TextView(context);
		labelView.setBackgroundResource(R.drawable.bkg_widget_text_half_black);
		labelView.setTextSize(12);
		labelView.setMinWidth(AppUtils.dpToPx(context, 50));
		labelView.setTextColor(0xFFFFFFFF);
		labelView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		labelView.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
		labelView.setText(label);
		labels.add(labelView);
		labelView.setVisibility(View.INVISIBLE);
		
		ImageView poppingIcon = new ImageView(context);
		poppingIcon.setImageResource(R.drawable.widget_arrow);
		poppingIcon.setVisibility(View.INVISIBLE);
		
		// If the drawable is missing, the exception is swallowed and the previous iconSize stays.
		try {
			iconSize = poppingIcon.getDrawable().getIntrinsicWidth();
		} catch (Exception e) {
		}
		
		// When ArcMenuFlat.sLayoutSize is non-zero, it is combined with a full alpha byte and used
		// as the icon's color filter.
		if (ArcMenuFlat.sLayoutSize != 0) {
        	poppingIcon.setColorFilter(0xff000000 | ArcMenuFlat.sLayoutSize);
        } 
		
		icons.add(poppingIcon);
		
		items.add(item);
		item.setVisibility(View.INVISIBLE);
		// Every item shares one touch listener, which finds the item's index by identity in items.
		item.setOnTouchListener(touchListener);
		
		try {
			// Each call overwrites itemSize, so the last item's drawable width applies to all
			// items; a non-ImageView item or a missing drawable leaves the size unchanged.
			itemSize = ((ImageView)item).getDrawable().getIntrinsicWidth();
		} catch(Exception e) {};
	}
	/**  Animates a child view at the given index, with an open or closed animation. */
	protected void animateItem(
			final View view, 
			final int index, 
			final long duration) {

		// state captured before toggle() flips it
		final boolean wasOpened = opened;
		// The arc center matches the one used by layoutItems and onLayout, in this view's own
		// coordinates.
		final int offset = padding + margin;

		// Center of the arc
		final int centerLeft = itemSize / 2 + offset;
		final int centerTop = getHeight() - itemSize / 2 - offset;
		
		// translation distance (radius when opening, 0 when closing)
		final int r = wasOpened ? 0 : radius;

		// Show the view
		view.setVisibility(View.VISIBLE);

		// Calculate the child angle and the end of TranslateRotateAnimation
		final int childCount = items.size();
		final int maxIndex = childCount - 1;
		// Items are spread evenly from startAngle to endAngle: with 4 items over 270..360 the
		// slice is 30 and the angles are 270, 300, 330 and 360. A single item only takes index 0,
		// so maxIndex 0 is never used as a divisor.
		final float angle = index == 0 ? startAngle : startAngle + index * ((endAngle - startAngle) / maxIndex);
		final Rect rect = getItemRect(centerLeft, centerTop, r, angle, itemSize);
		// The distances are measured from the view's current layout position. When opening, items
		// sit at the center, so the animation carries them out onto the arc; when closing, it
		// carries them back to the center.
		final int xDistance = rect.left - view.getLeft();
		final int yDistance = rect.top - view.getTop();

		// Set interpolator for delay calculations
		final BaseInterpolator interpolator = wasOpened 
				? new AccelerateInterpolator() : new OvershootInterpolator(1.5f);

		// Calculate the start delay of TranslateRotateAnimation
		final long startDelay = computeStartDelay(childCount, wasOpened, index, 0.1f, duration, interpolator);

		// When opening (wasOpened false), the single two-turn move from createCloseAnimation is
		// used with an overshoot curve. When closing, createOpenAnimation spins each item in place
		// and then moves it back with an accelerating curve.
		final Animation animation = wasOpened 
				? createOpenAnimation(0, xDistance, 0, yDistance, startDelay, duration, interpolator)
						: createCloseAnimation(0, xDistance, 0, yDistance, startDelay, duration, interpolator);

		// The last item to animate triggers onAnimationFinished()
		final boolean isLastItem = computeIndex(wasOpened, childCount, index) == maxIndex;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) { }

			@Override
			public void onAnimationRepeat(final Animation arg0) { }

			@Override
			public void onAnimationEnd(final Animation arg0) {
				// onAnimationFinished is posted to run after the animation pass.
				if (isLastItem) {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							onAnimationFinished();
						}
					}, 0);
				}
			}
		});
		
		view.setAnimation(animation);
	}
	/** Return a child index based on an boolean should-reverse flag. */
	protected static int computeIndex(final boolean shouldReverse, final int childCount, final int index) {
		// Example: with 4 children, reversed index 0 becomes 3, and index 3 becomes 0.
		if (shouldReverse) {
			return childCount - 1 - index;
		} else  {
			return index;
		}
	}
	/** Return an animation that spins a view once in place, then moves it by the given distance while rotating from 360 to 720 degrees */ 
	protected static Animation createOpenAnimation(
			final float xDistance,  
			final float xDistanceStop, 
			final float yDistance, 
			final float yDistanceStop, 
			final long startDelay,
			final long duration,
			final Interpolator interpolator) {
		
		// Passing false keeps each child's own interpolator. With duration 300, the in-place spin
		// runs for 150 ms starting at startDelay, and the move runs for the remaining 150 ms right
		// after it.
		final AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(true);
		
		// 1 rotation
		final long rotateDur = duration / 2;
		final Animation rotateAnim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setStartOffset(startDelay);
		rotateAnim.setDuration(rotateDur);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setFillAfter(true);
		animationSet.addAnimation(rotateAnim);
	
		// 2 translation
		final Animation animationTranslate = new TranslateRotateAnimation(0, xDistanceStop, 0, yDistanceStop, 360, 720);
		animationTranslate.setStartOffset(startDelay + rotateDur);
		animationTranslate.setDuration(duration - rotateDur);
		animationTranslate.setInterpolator(interpolator);
		animationTranslate.setFillAfter(true);
		animationSet.addAnimation(animationTranslate);
		return animationSet;
	}
	/** Return a TranslateRotateAnimation that moves a view by the given distance while rotating from 0 to 720 degrees */
	protected static Animation createCloseAnimation(
			final float xDistance, 
			final float xDistanceStop, 
			final float yDistance,  
			final float yDistanceStop, 
			final long startDelay, 
			final long duration, 
			final Interpolator interpolator) {
			
		// single translation
		final Animation animationSet = new TranslateRotateAnimation(0, xDistanceStop, 0, yDistanceStop, 0, 720);
		// The whole move and two full turns take the full duration after the staggered offset.
		animationSet.setStartOffset(startDelay);
		animationSet.setDuration(duration);
		animationSet.setInterpolator(interpolator);
		animationSet.setFillAfter(true);
		return animationSet;
	
	}
	
	/**
	 * The chosen item fades for 400 ms and the others for 300 ms, so the chosen item finishes
	 * last; its listener posts hideItemsAfterClose to close the menu. The click listener is called
	 * right away, before any of these animations play.
	 */
	private void selectItem(final View view) {
		
		final Animation itemAnimation = animateView(view, false, 400);
		itemAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(final Animation animation) {
				postDelayed(new Runnable(){

					@Override
					public void run() {
						hideItemsAfterClose();						
					}}, 0);
				
				
			}

			@Override
			public void onAnimationRepeat(final Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(final Animation arg0) {
				
			}});
		
		
		int childCount = items.size();
		for (int i = 0; i < childCount; i++) {
			View item = items.get(i);
			if (view == item) {
				continue;
			}
			animateView(item, false, 300);
		}
		
		invalidate();
		// notify the click listener
		if (onItemClickListener != null) {
			onItemClickListener.onClick(view);
		}
	}
    

    /**
     * The listener keeps its own pressedItem, separate from pressedIndex used by updateHover.
     * Returning true consumes the gesture so MOVE and UP keep arriving. A move is converted to
     * window coordinates by adding the touched view's window location to the event's local
     * position, because findItemAt compares against each item's window bounds. Sliding onto
     * another item moves the enlargement there and vibrates; sliding off every item brings back
     * the selected item's enlargement. UP selects the item last pressed.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
    	
        private int pressedItem = -1;

        /**
         * @param view
         * @return the view index or -1 if the view is not found
         */
        private int indexOfItem(final View view) {
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i) == view) {
                    return i;
                }
            }
            return -1;
        }

        @Override
		public boolean onTouch(final View v, final MotionEvent event) {
			final int eventAction = event.getAction();
			if (eventAction == MotionEvent.ACTION_DOWN) {
				final int index = indexOfItem(v);
                pressedItem = index;
                vibrate2();

                // restore current selected button
                final int selected = selectedIndex;
                if (selected != index) {
                	restoreItem(selected);
                	enlargeItem(index);
                }
			} else if (eventAction == MotionEvent.ACTION_MOVE) {
                final int[] loc = new int[2];
                v.getLocationInWindow(loc);
                final int index = findItemAt(loc[0] + (int) event.getX(), loc[1] + (int) event.getY());
				if (index != pressedItem) {
					if (index == -1) {
						restoreItem(pressedItem);
						enlargeItem(selectedIndex);
					} else {
						if (pressedItem == -1) {
							restoreItem(selectedIndex);
							vibrate2();
							enlargeItem(index);
						} else{
							restoreItem(pressedItem);
							vibrate2();
							enlargeItem(index);
						}
					}
					pressedItem = index; 
				}
                
            } else if (eventAction == MotionEvent.ACTION_UP) {
                if (pressedItem != -1) {
                    selectItem(items.get(pressedItem));
                }
			}
			return true;
		}
    };
    
    /**
     * Any exception, such as one caused by a missing vibrate permission, is printed and ignored so
     * touch handling goes on.
     */
    private void vibrate2() {
		try {
			((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param x
	 * @param y
	 * @return the index of the hit view or -1
	 */
    private int findItemAt(final int x, final int y) {
		// The bounds test is strict, so a point exactly on an edge misses. When enlarged items
		// overlap, the earliest item in list order wins.
		final int[] loc = new int[2];
    	for (int i = 0; i < items.size(); ++i) {
    		
    		final View view = items.get(i);
    		view.getLocationInWindow(loc);
    		
    		final int width = view.getWidth();
    		final int height = view.getHeight();
    		
    		final int xStart = loc[0];
    		final int yStart = loc[1];
    		
    		final int xEnd = xStart + width;
    		final int yEnd = yStart + height;
    		
    		if (x > xStart && x < xEnd && y > yStart && y < yEnd) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * Items are hidden and their filled-after animations cleared at once, then hidden again after
     * posting, when the icons are also cleared. This is reached while the menu is open, so
     * toggle(false) closes it without animation and requestLayout pulls the items back to the
     * center.
     */
    private void hideItemsAfterClose() {
		final int count = items.size();
		for (int i = 0; i < count; i++) {
			final View child = items.get(i);
			child.setVisibility(View.INVISIBLE);
			child.clearAnimation();
		}
		
    	post(new Runnable(){

			@Override
			public void run() {
				for (int i = 0; i < count; i++) {
					items.get(i).setVisibility(View.INVISIBLE);
				}

				clearIconAnimations();
				
			}});
    	toggle(false);
	}

    /**
     * @return ArcLayout's radius
     */
    private static int computeRadius(final float degrees, final int buttonCount, final int size, final int padding, final int maxRadius) {
    	// Neighbors are spaced so that half their chord, (size + padding) / 2, spans half the
    	// angle between them. Example: a 90-degree arc with 4 buttons of size 72 and no padding
    	// gives a neighbor angle of 30, sin(15 degrees) ≈ 0.2588, and 36 / 0.2588 ≈ 139, which max
    	// raises to 200.
    	if (buttonCount < 2) {
    		return maxRadius;
    	}
		final double radius = (size + padding) / 2;
    	final double sin = Math.sin(Math.toRadians(degrees / (buttonCount - 1) / 2.0f));
		final int r = (int)(radius / sin);
		return Math.max(r,  maxRadius);
    }
    /**
     * The center of the layout will be visually center of the first button
     * 
     */  
    int[] getCenter() {
    	// Same center as the layout uses, but expressed in the parent's coordinates through
    	// getLeft and getBottom.
    	return new int[]{
    		getLeft() + itemSize / 2 + padding + margin, 
    		getBottom()- itemSize / 2 - padding - margin};
    }
    
    /** Returns the Rect of a child by its angle for a given radius */
    protected static Rect getItemRect(
    		final int left,
    		final int top, 
    		final int radius,
    		final float degrees, 
    		final int size) {
    	
        // Screen y grows downward, so angles increase clockwise. Example: center (36, H-36),
        // radius 200 and 270 degrees give cos 0 and sin -1, a child center of (36, H-236), and a
        // 72 px square around it.
        final double childCenterX = left + radius * Math.cos (Math.toRadians(degrees));
        final double childCenterY = top + radius * Math.sin (Math.toRadians(degrees));
        final double r = size / 2;
        final int childLeft   = (int) (childCenterX - r);
        final int childTop    = (int) (childCenterY - r);
        final int childRight  = (int) (childCenterX + r);
        final int childBottom = (int) (childCenterY + r);
        return new Rect(childLeft, childTop, childRight, childBottom);
        
    }

    /** Whether the arc menu is currently opened */
	boolean isOpened() {
		return opened;
	}
	
	/** 
	 * @return whether the pressed item is cleared
	 */
	boolean clearPressedItem() {
		// Returns false when no item is hovered so the caller can handle the release itself.
		// Otherwise this plays the same fade sequence as selectItem for the hovered item. A single
		// scale animation instance is attached to every other item.
		if (pressedIndex == -1) {
			return false;
		}
		restoreItem(pressedIndex);
		final View view = items.get(pressedIndex);
		pressedIndex = -1;
		final Animation itemAnimation = animateView(view, false, 400);
		itemAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(final Animation animation) {
				postDelayed(new Runnable(){

					@Override
					public void run() {
						hideItemsAfterClose();						
					}}, 0);
				
				
			}

			@Override
			public void onAnimationRepeat(final Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(final Animation arg0) {
				
			}});
		
		final Animation animation = createScaleAnimation(300, false);
		final int childCount = items.size();
		for (int i = 0; i < childCount; i++) {
			View item = items.get(i);
			if (view == item) {
				continue;
			}
			item.setAnimation(animation);
		}
		
		invalidate();
		// notify the click listener
		if (onItemClickListener != null) {
			onItemClickListener.onClick(view);
		}
		return true;
	}

	
	/**
	 * x and y must be window coordinates, because findItemAt compares them against
	 * getLocationInWindow. The method returns true while the point is over an item, and moving
	 * onto a new item shifts the enlargement there and vibrates.
	 */
	boolean updateHover(final int x, final int y) {
		if (!opened || animating) {
			return false;
		}
		final int index = findItemAt(x, y);
		if (index == -1) {
			if (pressedIndex != -1) {
				restoreItem(pressedIndex);
				enlargeItem(selectedIndex);
				pressedIndex = -1;
			}
			return false;
		}
		if (index != pressedIndex) {
			if (pressedIndex != -1) {
				restoreItem(pressedIndex);
			}
			pressedIndex = index;
			vibrate2();
			restoreItem(selectedIndex);
			enlargeItem(index);
		}
		return true;
	}
	/**
	 * Clearing the filled-after animations first lets the views show their real layout. animating
	 * must be false before layoutItems so labels get placed and faded in.
	 */
	protected void onAnimationFinished() {
		final int N = items.size();
    	for (int i = 0; i < N; i++) {
    		items.get(i).clearAnimation();
    	}
    	animating = false;
    	layoutItems();
						
		if (!opened) {
			for(int i = 0; i < items.size(); i++) {
    			items.get(i).setVisibility(View.INVISIBLE);
    		}
		}
		if (opened) {
			startIconAnimations();
		} else {
			clearIconAnimations();
		}
	}

	protected final int labelGap;
	/**
	 * Created once when first opened and reused for every label.
	 */
	protected AlphaAnimation labelAnimation = null;

	/**
	 * All icons are stacked at the arc center; startIconAnimations moves them outward. They are
	 * made visible for layout and hidden again when the menu is closed.
	 */
	protected void layoutIcons() {
		
		final int offset = padding + margin;

		// Icons are placed at the center of the arc
    	final int centerX = itemSize / 2 + offset;
        final int centerY = getHeight() - itemSize / 2 - offset;
        
        for(int i = 0; i < icons.size(); i++) {
        	final View icon = icons.get(i);
        	icon.setVisibility(View.VISIBLE);
        	int left = centerX - iconSize / 2;
        	int top = centerY - iconSize / 2;
	        int right = centerX + iconSize / 2;
	        int bottom = centerY + iconSize / 2;
	        icon.layout(left, top, right, bottom);
        }
        if (!opened) {
	        for(View icon: icons) {
	        	icon.setVisibility(View.INVISIBLE);
	        }
        }
	}
		
	/**
	 * Does the same placement as onLayout, but outside a layout pass: after animations finish and
	 * when labels are turned on. When open it also fades labels in and re-enlarges the selected
	 * item. With one item the float slice is infinite, but only startAngle is used.
	 */
	protected void layoutItems() {
		int r = opened ? radius : 0;
		
		final int childCount = items.size();
        final float sliceAngle = (endAngle - startAngle) / (childCount - 1);
        float degree = startAngle;

		final int offset = padding + margin;

		// Center of the arc (items at 0 for closed; at radius for open)
    	final int centerX = itemSize / 2 + offset;
        final int centerY = getHeight() - itemSize / 2 - offset;
        
		
		if (this.opened) {
			if (labelAnimation == null) {
				labelAnimation = new AlphaAnimation(0, 1);
				labelAnimation.setDuration(300);
			}
			for (int i = 0; i < childCount; i++) {
				final Rect rect = getItemRect(centerX, centerY, r, degree, itemSize);
				degree += sliceAngle;

				items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
				if (!showLabels || animating) {
					continue;
				}
				View label = labels.get(i);
				
				// A zero spec is UNSPECIFIED, so the label measures to fit its text. It is then
				// centered horizontally and placed labelGap pixels above its item.
				label.measure(0, 0);
				int left = rect.left + rect.width()/2 - label.getMeasuredWidth() / 2;
				labels.get(i).layout(	
						left, rect.top - label.getMeasuredHeight() - labelGap,
						left + label.getMeasuredWidth(), rect.top - labelGap);
				label.setVisibility(View.VISIBLE);
				label.startAnimation(labelAnimation);
				
				
			}
			enlargeItem(selectedIndex);
		} else {
			for (int i = 0; i < childCount; i++) {
				final Rect rect = getItemRect(centerX, centerY, r, degree, itemSize);
				degree += sliceAngle;
	
				items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
				if (!showLabels || animating) {
					continue;
				}
				labels.get(i).setVisibility(View.INVISIBLE);
			}
			restoreItem(selectedIndex);
		}
     }
    protected int labelPadding;
    
    
	/**
	 * The view is measured as a square, regardless of the incoming specs. Example: radius 200,
	 * itemSize 72, and no padding or margin give 200 + 144 = 344. Items are measured at exactly
	 * itemSize; labels are measured during layout instead.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        float arcAngle = Math.abs(endAngle- startAngle); 
        radius = computeRadius(arcAngle, items.size(), itemSize, padding, maxRadius) ;
        int length = radius + itemSize * 2 + 2 * padding + 2 * margin;
        
        setMeasuredDimension(length, length);        

        final int size = items.size();
		for(int i = 0; i < size; i++ ) {
			items.get(i).measure(
					MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY));
		}
	}
	

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		int offset = padding + margin;
		
		
		// Center of the arc (items at 0 for closed; at radius for open)
    	final int centerX = itemSize / 2 + offset;
        final int centerY = b - t - itemSize / 2 - offset;
        
		// Place the items evenly in the arc
		final int r2 = opened ? radius : 0;
		final int childCount = items.size();
        final float sliceAngle = (endAngle - startAngle) / (childCount - 1);
        float degree = startAngle;
		for (int i = 0; i < childCount; i++) {
			final Rect rect = getItemRect(centerX, centerY, r2, degree, itemSize);
			degree += sliceAngle;

			items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
			View label = labels.get(i);
			if (!showLabels || animating) {
				continue;
			}
			
			if (opened) {
				label.measure(0, 0);
				int left = rect.left + rect.width()/2 - label.getMeasuredWidth() / 2;
				labels.get(i).layout(left, rect.top - label.getMeasuredHeight() - labelGap, 
						left + label.getMeasuredWidth(), rect.top - labelGap);
				label.setVisibility(View.VISIBLE);
			} else {
				label.setVisibility(View.INVISIBLE);
			}
			
			

		}
        layoutIcons();
	}
	/**
	 * Adding labels, then icons, then items draws the items on top. The narrower 282..348 arc for
	 * one or two items must be chosen before measuring, because onMeasure's radius depends on the
	 * angle, so all addItem calls come first.
	 */
	void addChildViews() {
		for(int i = 0; i < labels.size(); i++ ) {
			addView(labels.get(i));
		}
		for(int i = 0; i < icons.size(); i++ ) {
			addView(icons.get(i));
		}
		for(int i = 0; i < items.size(); i++ ) {
			addView(items.get(i));
		}
		// a narrower arc for one or two items
		if (items.size() <= 2) {
			startAngle = 282.0f;
			endAngle = 348.0f;
		} else {
			startAngle = 270.0f;
			endAngle = 360.0f;
		}
	}
	
	/**
	 * Animate the icons when open
	 */
	private void startIconAnimations() {
		// Each icon repeats, every 1500 ms, an x-translation from itemSize to radius - itemSize/2
		// pixels while fading out. It is also rotated by the angle of its matching item, so with 4
		// icons the angles are 270, 300, 330 and 360.
		float angle = this.startAngle;
		final int size = icons.size();
		final float sliceAngle = (this.endAngle - this.startAngle) / (size - 1);
		for (int i = 0; i < size; i++) {
			final View icon = icons.get(i);
			icon.setVisibility(View.INVISIBLE);
			final AnimationSet animationSet = new AnimationSet(false);
	        final Animation animationPop = new TranslateAnimation(
	        		Animation.ABSOLUTE, itemSize,
            		Animation.ABSOLUTE, radius -itemSize/2, 
            		Animation.RELATIVE_TO_SELF, 0, 
            		Animation.RELATIVE_TO_SELF, 0);
			animationPop.setDuration(1500);
			animationPop.setRepeatCount(Animation.INFINITE);
			animationPop.setRepeatMode(Animation.RESTART);
    		animationSet.addAnimation(animationPop);
    		
    		Animation animationRot = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    		angle += sliceAngle;
    		animationSet.addAnimation(animationRot);
    		animationRot.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					icon.setVisibility(View.VISIBLE);
				}


				@Override
				public void onAnimationRepeat(Animation arg0) {}


				@Override
				public void onAnimationStart(Animation arg0) {}
    			
    		});
    	
    		
	        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0F);
	        alphaAnimation.setDuration(1500);
	        alphaAnimation.setRepeatCount(Animation.INFINITE);
	        alphaAnimation.setRepeatMode(Animation.RESTART);
	        animationSet.addAnimation(alphaAnimation);
	        icon.startAnimation(animationSet);
        }
	}
    
	/**
	 * Clear all icon animations  when closed
	 */
	private void clearIconAnimations() {
		for(int i = 0; i < icons.size(); i++) {
			final View icon = icons.get(i);
			icon.clearAnimation();
			icon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Negative or unchanged sizes are ignored; requestLayout makes onMeasure recompute the radius.
	 * A later addItem overwrites this value from its drawable width.
	 */
	void setItemSize(final int size) {
        if (itemSize != size &&  size >= 0) {
         	itemSize = size;
        	requestLayout();
        }
    }
}
