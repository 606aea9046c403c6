/*
 * Lays out a fan of item views along an arc anchored at the bottom-left corner, animates it
 * opening and closing, and tracks which item a finger is over. Items, their labels and their arrow
 * views sit in three parallel lists filled by addItem and attached as children by addAllViews, and
 * onMeasure derives the radius the layout methods use. toggle flips the expanded flag and starts
 * one travel animation per item. The last of these to finish calls startArrowAnimations, which
 * clears the animating flag, places items at their final spots and starts looping arrows. A tap on
 * an item, or releaseSelected after a drag, plays shrink-and-fade animations, calls the click
 * listener and ends in finishCollapse.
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
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetro.sayhi.R;

import anim.TranslateRotateAnimation;
import common.utils.AppUtils;

import java.util.ArrayList;

public class ArcMenuBase extends ViewGroup {

	
	// 預設值是以pixel為單位，不是dp
	protected int buttonSize = 72;
	/**
	 * Side in pixels of each arrow square laid out by layoutArrows; addItem replaces it with the
	 * arrow drawable's intrinsic width.
	 */
	protected int itemSize = 50;
	protected int margin=0;
	/**
	 * Degrees fed to cos and sin in screen coordinates, where y grows downward, so 270 points
	 * straight up from the anchor and 360 points straight right. addAllViews resets both according
	 * to the item count.
	 */
	protected float startAngle=270;
	protected float endAngle=360;
	/**
	 * Lower bound for the radius that onMeasure computes.
	 */
	private int minRadius=200;
	
	/**
	 * Written by onMeasure; the distance from the anchor centre to each item centre while
	 * expanded.
	 */
	protected int radius;
	protected boolean expanded = false;
	/**
	 * Set by an animated toggle and cleared by startArrowAnimations; while set, updateHover
	 * ignores the finger and labels are not laid out.
	 */
	protected boolean animating = false;
	
	protected boolean showLabels=false;

	/**
	 * -1 means none, and enlarge and shrink return at once for -1.
	 */
	protected int selectedIndex = -1;  //還在按著的item
	/**
	 * Item under the finger during a drag, as tracked by updateHover; releaseSelected reads it and
	 * resets it to -1.
	 */
	private int hoverIndex = -1;
	private OnClickListener clickListener;
	/**
	 * The three lists are parallel: index i in each belongs to the same item, because addItem
	 * appends to all three together.
	 */
	protected ArrayList<View> items = new ArrayList<View>();
	protected ArrayList<View> arrows = new ArrayList<View>();
	protected ArrayList<View> labels = new ArrayList<View>();
	
    /**
     * Installed on every item by addItem; it handles press, sliding between items and release
     * directly on the item views.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        // Index of the item this listener has enlarged, or -1 while the finger is off every item.
        private int pressedIndex=-1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                // The touched view is found by identity; index stays -1 if it is not in the list.
                int index=-1;
                for (int i=0; i<items.size(); i++) {
                    if (items.get(i) == v) {
                    	index=i;
                        break;
                    }
                }
	            pressedIndex=index;

                vibrate2(ArcMenuBase.this);
            	
                // Moves the highlight from the selected item to the pressed one; a -1 on either
                // side makes that call a no-op.
                if(selectedIndex!=index) {
                	shrink(selectedIndex);
                	enlarge(index);
                }
                return true;
            }
            
            if(action == MotionEvent.ACTION_UP){
                // A release after the finger slid off every item does nothing. Otherwise the click
                // goes to the item last under the finger, which need not be the one first pressed.
                if (pressedIndex==-1) {
                	return true;
                }
            	onItemClicked(ArcMenuBase.this, items.get(pressedIndex));
                return true;
            }

            if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }
            // Event coordinates are relative to the touched view, so its window position is added
            // to get the window coordinates that indexAt compares against.
            final int[] pt = new int[2];
            v.getLocationInWindow(pt);
            int xf = pt[0] + (int) event.getX();
            int yf = pt[1] + (int) event.getY();

            int index = indexAt(xf, yf);
            // Still over the same item, or still off all items, so nothing changes.
            if (index == pressedIndex) {
                return true;
            }


            // The finger left the items, so the highlight goes back to the selected item.
            if(index==-1) {
            	shrink(pressedIndex);
				enlarge(selectedIndex);
            }else {
                // Coming from off all items, the enlarged item is the selected one, so that is the
                // one shrunk.
                if (pressedIndex == -1) {
					shrink(selectedIndex);
					vibrate2(ArcMenuBase.this);
					enlarge(index);
                }else {
					shrink(pressedIndex);
					vibrate2(ArcMenuBase.this);
					enlarge(index);
                }
            }
            pressedIndex = index;
            return true;
        }

    };

    protected int labelPadding;
    protected final int labelGap;
    protected AlphaAnimation labelFadeAnimation = null;
    
    public ArcMenuBase(Context context) {
        super(context);
        startAngle=270f;
        endAngle=360f;

        labelPadding = AppUtils.dpToPx(context, 4);
        labelGap = AppUtils.dpToPx(context, 2);
    }

    final void hideArrows() {
       
        for (int i = 0; i < arrows.size(); i++) {
            arrows.get(i).clearAnimation();
            arrows.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Vibrates for 40 ms through the system vibrator service, which Android grants only with the
     * VIBRATE permission.
     */
    static void vibrate2(ArcMenuBase menu) {
        ((Vibrator) menu.getContext().getSystemService(Context.VIBRATOR_SERVICE))
        	.vibrate(40L);
    }
    
    /**
     * The clicked item shrinks and fades over 400 ms and the others over 300 ms, so the clicked
     * one ends last and its CollapseEndListener closes the menu. The click listener runs at once,
     * before any animation ends.
     */
    static void onItemClicked(final ArcMenuBase menu, final View view) {
		
		final Animation shrinkAnim = menu.startItemAnimation(view, false, 400);
		shrinkAnim.setAnimationListener(new CollapseEndListener(menu));
		//其他item shrink的動畫時間比較短
		final int n = menu.items.size();
		for (int i=0; i <n ; i++) {
		    final View item = menu.items.get(i);
		    if (view != item) {
		    	menu.startItemAnimation(item, false, 300L);
		    }
		}
		menu.invalidate();
		
		if(menu.clickListener!=null) {
			menu.clickListener.onClick(view);
		}
	}
    
    /**
     * Hides every item and drops its fill-after animation, then toggles without animation.
     */
    static void finishCollapse(final ArcMenuBase menu) {
        final int n = menu.items.size();
        for (int i=0; i < n; i++) {
            final View item = menu.items.get(i);
            item.setVisibility(View.INVISIBLE);
            item.clearAnimation();
        }
        // The posted pass hides the items again after the current message and also hides the
        // arrows.
        menu.post(new HideItemsRunnable(menu, n));
        // Without animation, toggle flips expanded and requests a layout, so the items snap back
        // to the anchor.
        menu.toggle(false);
    }

	/**
	 * setAnimation only attaches the animation; it starts on the next draw, which is why callers
	 * invalidate afterwards.
	 */
	private Animation startItemAnimation(View view, boolean enlarge, long time) {

	    Animation shrinkAnim = createScaleFadeAnimation(time, enlarge);
	    view.setAnimation(shrinkAnim);
	    return shrinkAnim;
	}


	/**
	 * Returns a buttonSize square centred radius pixels from (x, y) at the given angle. With x=36,
	 * y=400, radius 200, angle 270 and size 72, the centre is (36, 200) and the half size is 36,
	 * giving Rect(0, 164, 72, 236). A radius of 0 centres the square on the anchor.
	 */
	protected static Rect computeItemBounds(int x, int y, int radius, float angale, int buttonSize) {
	    double ax=radius*Math.cos(Math.toRadians(angale))+x;
	    double ay=radius*Math.sin(Math.toRadians(angale))+y;

	    double hsize=(double) (buttonSize/2);

	    return new Rect((int) (ax - hsize), (int) (ay - hsize), (int) (ax + hsize), (int) (ay + hsize));
	}

	/**
	 * Reverses item order while expanded, so a collapse staggers from the far end; with n=4, i=0
	 * maps to 3.
	 */
	protected static int mirrorIndex(boolean expanded, int n, int i) {
	    return expanded ? (n - 1 - i) : i;
	}

	/**
	 * Each item's start offset is its mirrored index times per*time, divided by the full stagger
	 * span, bent by the interpolator and scaled back. With n=4, per 0.1, time 300 and an
	 * AccelerateInterpolator (t squared): stagger is 30 and total is 120. While expanded, i=0 gets
	 * offset 90, 90/120 is 0.75, squared is 0.5625, and times 120 gives a delay of 67 ms. i=3 gets
	 * 0.
	 */
	protected static long computeDelay(int n, boolean expanded, int i, float per, long time, Interpolator interpolator) {
	    final float stagger = per * time;
	    final long offset = (long) (stagger * mirrorIndex(expanded, n, i));
	    final float total = stagger * n;
	    return (long) (interpolator.getInterpolation(offset / total) * total);
	}
	
	/**
	 * Offsets are relative to the view's laid-out place. Fill-after holds the view at the end
	 * offset until startArrowAnimations clears the animation and lays the view out there.
	 */
	protected static Animation createTravelAnimation(float xf, float yf, long delay, long time,
			Interpolator interpolator) {
	    final TranslateRotateAnimation travelAnim=new TranslateRotateAnimation(0.0f, xf, 0.0f, yf, 0.0f, 720.0f);
	    travelAnim.setStartOffset(delay);
	    travelAnim.setDuration(time);
	    travelAnim.setInterpolator(interpolator);
	    travelAnim.setFillAfter(true);
	    return travelAnim;
	}
    
    /**
     * Scales about the view centre to 2x or to 0 while fading to transparent. The set shares its
     * decelerate interpolator, and fill-after keeps the view invisible at the end.
     */
    private static Animation createScaleFadeAnimation(long time, boolean enlarge) {
        final AnimationSet growAnim = new AnimationSet(true);
        final ScaleAnimation growScaleAnim = new ScaleAnimation(1.0f, enlarge ? 2f : 0f,
                1.0f, enlarge ? 2f : 0f, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnim.addAnimation(growScaleAnim);
        final AlphaAnimation growFadeAnim = new AlphaAnimation(1.0f, 0.0f);
        growAnim.addAnimation(growFadeAnim);
        growAnim.setDuration(time);

        DecelerateInterpolator sDecelerator=new DecelerateInterpolator();
        growAnim.setInterpolator(sDecelerator);
        growAnim.setFillAfter(true);
        return growAnim;
    }

    /**
     * The first half of time spins the view in place; the second half runs the travel. With delay
     * 40 and time 300, the spin covers 40 to 190 ms and the travel covers 190 to 340 ms.
     */
    protected static Animation createSpinAnimation(float xf, float yf, long delay, long time,
			Interpolator interpolator) {
	    final AnimationSet travelSpinAnim = new AnimationSet(false);
	    travelSpinAnim.setFillAfter(true);
	    final long spinDuration = time / 2;
	    final RotateAnimation spinAnim = new RotateAnimation(0.0f, 360.0f,
	            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    spinAnim.setStartOffset(delay);
	    spinAnim.setDuration(spinDuration);
	    spinAnim.setInterpolator(new LinearInterpolator());
	    spinAnim.setFillAfter(true);
	    travelSpinAnim.addAnimation(spinAnim);
	    final TranslateRotateAnimation travelAnim = new TranslateRotateAnimation(0.0f, xf, 0.0f, yf, 360.0f, 720.0f);
	    travelAnim.setStartOffset(delay + spinDuration);
	    travelAnim.setDuration(time - spinDuration);
	    travelAnim.setInterpolator(interpolator);
	    travelAnim.setFillAfter(true);
	    travelSpinAnim.addAnimation(travelAnim);
	
	    return travelSpinAnim;
	}
    
    /**
     * Takes window coordinates. Edges are excluded by the strict comparisons, and on overlap the
     * first item in list order wins.
     */
    private int indexAt(int x, int y) {
		
	    // touch item
		final int n = items.size();
	    final int[] pt = new int[2];
	    
	    for(int i=0;i<n;i++) {
	        final View item=items.get(i);
	    	item.getLocationInWindow(pt);
	        final int width = item.getWidth();
	        final int height = item.getHeight();
	        final int xf=pt[0];
	        final int yf=pt[1];
	        final int xe=xf+width;
	        final int ye=yf+height;
	        if(x>xf && x<xe && y>yf && y<ye){
	            return i;
	        }
	    }
	    return -1;
	}
    
    /**
     * Grows the item by buttonSize/5 on every side, unless it is already wider than buttonSize.
     * For 72 the offset is 14, so the item becomes 100 wide. The direct layout call holds only
     * until the next layout pass.
     */
    protected void enlarge(int index) {

    	if (index == -1) {
    		return;
    	}
    
        final View item=items.get(index);
        if((item.getRight()-item.getLeft())>buttonSize) {

        }else{
            final int offset=buttonSize/5;
            item.layout(item.getLeft()-offset, item.getTop()-offset,
                    item.getRight()+offset, item.getBottom()+offset);
        }
    }

    /**
     * Takes half the excess width off each side to return to buttonSize; at 100 wide with
     * buttonSize 72 the offset is 14.
     */
    protected void shrink(int index) {
    	
        if(index==-1) return;
        
    	final View item=items.get(index);
        if((item.getRight()-item.getLeft())==buttonSize) {

        }else{
            final int offset=(item.getRight()-item.getLeft()-buttonSize)/2;
            item.layout(item.getLeft()+offset, item.getTop()+offset,
                    item.getRight()-offset, item.getBottom()-offset);
        }
    }
    
	/**
	 * 開關arc menu
	 * @param animate 要不要動畫
	 * @return true:在展開狀態，false:在固定狀態
	 */
	public boolean toggle(boolean animate) {

	    // reset
	    if (expanded) {
            // When closing, the highlight and the arrows are dropped first.
            shrink(selectedIndex);
            invalidate();
            hideArrows();
		}

	    // animateItem reads expanded before the flip below, so this loop must come first.
	    if (animate) {
	        final int n = items.size();
	        for (int i = 0; i < n; i++) {
	            final View item = items.get(i);
	            animateItem(item, i, 300L);
	        }
	        animating = true;
	    }
	
		expanded=!expanded;
	    // The animated path skips requestLayout; startArrowAnimations lays the items out when the
	    // run ends.
	    if (!animate) {
	        requestLayout();
	    }   
	    invalidate();
	    return expanded;

	}

	/**
	 * Takes window coordinates and returns true while the finger is over an item. It vibrates once
	 * each time the hovered item changes, and it ignores the finger while collapsed or animating.
	 */
	boolean updateHover(int x, int y) {
		
		if(!expanded || animating) {
			return false;
		}

        // touch item
        final int index=indexAt(x, y);
        if(index!=-1) {  //touch item
            if(index!=hoverIndex) {
            	if(hoverIndex!=-1) shrink(hoverIndex);
            	hoverIndex=index;
            	final Context context=getContext();
				final Vibrator vib=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(40);
				
				shrink(selectedIndex);
				enlarge(hoverIndex);
            }

            return true;
        }
	
        //沒touch到
		if(hoverIndex!=-1){  
			shrink(hoverIndex);
			enlarge(selectedIndex);
			hoverIndex=-1;
		}
		
	    return false;
	}
	

	/**
	 * Appends a hidden label, arrow and item; addAllViews must run afterwards to attach them.
	 * buttonSize and itemSize follow the last item added. When the view is not an ImageView or has
	 * no drawable, the exception is swallowed and buttonSize keeps its old value.
	 */
	public void addItem(View view, String labelValue) {
		
		Context context = getContext();
		
	    // label
		TextView label = new TextView(context);
		label.setBackgroundResource(R.drawable.bkg_widget_text_half_black);
		label.setTextSize(12f);
		label.setMinWidth(AppUtils.dpToPx(context, 50));
		label.setTextColor(0xFFFFFFFF);
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		label.setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
		label.setText(labelValue);
		labels.add(label);
		label.setVisibility(View.INVISIBLE);
	
	    // Arrow view
		ImageView arrow = new ImageView(context);
	    arrow.setImageResource(R.drawable.widget_arrow);
        arrow.setVisibility(View.INVISIBLE);

		try {
	        itemSize = arrow.getDrawable().getIntrinsicWidth();
        }catch(Exception e) {};
        // A nonzero ArcMenuFlat.sLayoutSize tints the arrow, with the alpha byte forced to opaque.
        if(ArcMenuFlat.sLayoutSize!=0){
            arrow.setColorFilter(ArcMenuFlat.sLayoutSize|0xFF000000);
        }
		
	    arrows.add(arrow);
	    
		items.add(view);
		view.setVisibility(View.INVISIBLE);  //先隱藏一下
		view.setOnTouchListener(touchListener);
		try {
	        buttonSize = ((ImageView)view).getDrawable().getIntrinsicWidth();
        }catch(Exception e) {};
	
	}


	/**
	 * Animates one item from its current layout toward the anchor, when collapsing, or toward its
	 * arc slot, when expanding. The choice uses expanded before toggle flips it. Collapsing uses a
	 * spin and an accelerating travel; expanding uses a plain travel with overshoot.
	 */
	protected void animateItem(View item, int index, long time) {

		boolean rev=expanded; //logical reversed!!! for offset calculation
		
		int offset = 0 + margin;
		int x=offset+buttonSize/2;
		// The anchor is the centre of a buttonSize square inset by margin from the bottom-left
		// corner.
		int y=getHeight()-buttonSize/2-offset;
		int rr = expanded?0:radius;
		
		item.setVisibility(View.VISIBLE);
		
		int count = items.size();
		// Spreads items evenly between the two angles; 3 items from 270 to 360 get 270, 315 and
		// 360.
		float stepAngle = count > 1 ? (endAngle-startAngle) / ((count-1)) : 0f;
	
	    // start rect, dest rect
	    final Rect destRect = computeItemBounds(x, y, rr, startAngle+(index * stepAngle), buttonSize);
	    final int xo = destRect.left - item.getLeft();
	    final int yo = destRect.top - item.getTop();

	    // duration
	    final Interpolator interpolator = expanded ? new AccelerateInterpolator()
	            : new OvershootInterpolator(1.5f);
	    final long delay = computeDelay(count, expanded, index, 0.1f, time,
	            interpolator);
	
	    final Animation slantAnim;
	    if (expanded) {
	        slantAnim = createSpinAnimation(xo, yo, delay, time, interpolator);
	    } else {
	        slantAnim = createTravelAnimation(xo, yo, delay, time, interpolator);
	    }
	    // listener
	    final boolean last = (mirrorIndex(rev, count, index) == (count - 1));
	    slantAnim.setAnimationListener(new Animation.AnimationListener() {

	        @Override
	        public void onAnimationStart(Animation animation) {
	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {
	            // Posting defers startArrowAnimations until this animation callback has returned.
	            if (last) {
	                // delay to remove listener
	                postDelayed(new Runnable() {

	                    @Override
	                    public void run() {
	                        startArrowAnimations();
	                    }

	                }, 0);

	            }
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }

	    });
	    
	    item.setAnimation(slantAnim);
	}

	
	/**
	 * Adds labels, then arrows, then items, so items draw above the other two. Two or fewer items
	 * get a narrower arc.
	 */
	void addAllViews(){
		
        
        
        for(int i=0;i<labels.size();i++){
            addView(labels.get(i));
        }
        
	    for(int i=0;i<arrows.size();i++){
	        addView(arrows.get(i));
	    }
		
		for(int i=0;i<items.size();i++){
			addView(items.get(i));
		}
        if(items.size()<=2) {
            startAngle=282;
            endAngle=348;
        }else{
            startAngle=270;
            endAngle=360;
        }
	}

	/**
	 * Centre of the anchor in the parent's coordinates, using this view's left and bottom edges.
	 */
	int[] getCenter() {

		int[] cds=new int[2];
		int x=margin+0+buttonSize/2+getLeft();
		int y=getBottom()-buttonSize/2-0-margin;
		
		cds[0]=x;
		cds[1]=y;
		return cds;
	}
	/**
	 * arg4-arg2 is the height. Items sit at radius when expanded, or stacked on the anchor
	 * otherwise. Labels, shown only when not animating, are centred above their item with a gap of
	 * labelGap.
	 */
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		
		int offset = margin+0;
		int x=offset+buttonSize/2;
		int y=arg4-arg2-buttonSize/2-offset;
	
		int rr = expanded?radius:0;
		
		
		final int n=items.size();
		float stepAngle=(float) ((endAngle-startAngle)/((n-1)));
		float angle=startAngle;
		for(int i=0;i<n;i++){
			Rect rect = computeItemBounds(x, y, rr, angle, buttonSize);
			angle+=stepAngle;
			items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
			View label=labels.get(i);
			if(showLabels) {
				if(!animating) {
					if(expanded) {
						// A measure spec of 0 is UNSPECIFIED, so the label takes its natural size.
						label.measure(0, 0);
						int xf=rect.left+rect.width()/2-label.getMeasuredWidth()/2;
						labels.get(i).layout(xf, rect.top-label.getMeasuredHeight()-labelGap, label.getMeasuredWidth()+xf, rect.top-labelGap);
						label.setVisibility(View.VISIBLE);
					}
					else label.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		layoutArrows();
	}
	
	/**
	 * Picks the radius at which adjacent item centres are at least buttonSize apart: r =
	 * (buttonSize/2)/sin(step/2). With 72 px items, 3 items and 90 degrees, the step is 45 and
	 * 36/sin(22.5) is about 94, so minRadius 200 wins. The size then becomes 2*72+200 = 344 plus
	 * twice the margin. The incoming specs are ignored.
	 */
	@Override
	protected void onMeasure(int arg0, int arg1) {
			
		float cr=(float) Math.abs(endAngle-startAngle);
		
		int r=minRadius;
		final int n=items.size();
		if(n>=2) {
			r=Math.max( 
					(int) ((buttonSize+0)/2/(Math.sin(Math.toRadians((cr/(n-1))/2f))))
					, minRadius);
		}
	
		radius=r;
		
		int size=buttonSize*2+r+0;
		size+=2*margin;
		setMeasuredDimension(size, size);
		
		// 強制指定item寬高
		int count = items.size();
		for(int i=0;i<count;i++) {
			// Every item is forced to exactly buttonSize square.
			items.get(i).measure(
					MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY)
					);
		}
	}

	/**
	 * Called when a drag is released. It returns false when no item is hovered; otherwise it acts
	 * like onItemClicked on the hovered item, and the end of the 400 ms shrink leads to
	 * finishCollapse.
	 */
	boolean releaseSelected() {
		
		if(hoverIndex==-1) return false;  //item沒被按住

		shrink(hoverIndex);
		final View selected=items.get(hoverIndex);
		hoverIndex=-1;
		
		// shrink done事件；shrink其他item
		final Animation shrinkAnim=startItemAnimation(selected, false, 400);
		
		shrinkAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                postDelayed(new Runnable() {
                    public void run() {
                        finishCollapse(ArcMenuBase.this);
                    }
                }, 0);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
        });

		// The other items share this single 300 ms shrink-and-fade.
		Animation anim = createScaleFadeAnimation(300L, false);
		
		final int n=items.size();
		for(int i=0;i<n;i++) {
			View item=items.get(i);
			if(selected!=item) {
				item.setAnimation(anim);
			}
		}
	
		invalidate();
		
		if(clickListener!=null) {
			clickListener.onClick(selected);
		}
		
		return true;
		
	}

	/**
	 * Ends a toggle run. Clearing the fill-after animations before layoutItems moves each item to
	 * the spot its animation ended on. After a collapse the items are hidden; after an expansion
	 * each arrow gets a looping animation.
	 */
	protected void startArrowAnimations() {

        int n = items.size();
        for (int i = 0; i < n; i++) {
            items.get(i).clearAnimation();
        }
	    animating = false;

	    layoutItems();
	    if (!expanded) {
	        // hide items upon collapse
	        for (int i = 0; i < items.size(); i++) {
	            items.get(i).setVisibility(View.INVISIBLE);
	        }
	    }

	    /*
	     * 箭頭
	     */
	    if (expanded) {
	        // animate and show arrows
	        float startAngleF = startAngle;
	
	        int countF= arrows.size();
	        // Matches the item spacing, so each arrow's rotation equals its item's angle.
	        float stepAngle = (endAngle-startAngle) / ((countF-1));
	        
	        // moving outward from the center
	        for (int i = 0; i < countF; i++) {

	            final View arrow = arrows.get(i);
	            // ShowOnEndListener makes the arrow visible when its rotation part ends.
	            arrow.setVisibility(View.INVISIBLE);

	            // animations
	            final AnimationSet animSet = new AnimationSet(false);

	            // move along the x axis, then rotate to the item's angle
	            final TranslateAnimation moveAnim = new TranslateAnimation(
	                    Animation.ABSOLUTE, buttonSize,
	                    Animation.ABSOLUTE, radius - buttonSize / 2, Animation.RELATIVE_TO_SELF, 0,
	                    Animation.RELATIVE_TO_SELF, 0);
	            // Translation and fade both repeat every 1500 ms, moving the arrow from buttonSize
	            // out to radius-buttonSize/2 while it fades to transparent.
	            moveAnim.setDuration(1500);
	            moveAnim.setRepeatCount(Animation.INFINITE);
	            moveAnim.setRepeatMode(Animation.RESTART);
	            animSet.addAnimation(moveAnim);

	            // rotation
	            final RotateAnimation rotateAnim = new RotateAnimation(0.0f, 
	                    startAngleF,
	                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	            startAngleF+=stepAngle;
	            animSet.addAnimation(rotateAnim);
	            
	            rotateAnim.setAnimationListener(new ShowOnEndListener(ArcMenuBase.this, arrow));
	            
	            AlphaAnimation fadeAnim = new AlphaAnimation(1.0f	, 0.0f) ;
	            fadeAnim.setDuration(1500);
	            fadeAnim.setRepeatCount(Animation.INFINITE);
	            fadeAnim.setRepeatMode(Animation.RESTART);
	            animSet.addAnimation(fadeAnim);
	            
	            arrow.startAnimation(animSet);
	        }
	
	    } else {
	        // recycling arrows
	        hideArrows();
	    }
	}

	/**
	 * Centres every arrow on the anchor as an itemSize square; the arrows stay visible only while
	 * expanded.
	 */
	protected void layoutArrows() {

        final int x = margin + 0 + buttonSize / 2;
        final int y = getHeight() - buttonSize / 2 - 0 - margin;
        final int n = arrows.size();
        
        // layout arrows if necessary
        for (int i = 0; i < n; i++) {
            View arrow = arrows.get(i);
            arrow.setVisibility(View.VISIBLE);
            arrow.layout(
                    x - itemSize/2, 
                    y - itemSize/2, 
                    x + itemSize/2,
                    y + itemSize/2
            );
        }
        if (!expanded) {
            for (View arrow : arrows) {
                arrow.setVisibility(View.INVISIBLE);
            }
        }
	}

	/**
	 * Places items as onLayout does, but using getHeight. When expanded and not animating it also
	 * lays out the labels and fades them in over 300 ms, then enlarges the selected item; when
	 * collapsed it hides the labels and shrinks the selected item.
	 */
	protected void layoutItems() {

		
		final int n=items.size();
	    final int rr = expanded ? radius : 0;
	    final float stepAngle = (endAngle-startAngle)/ ((n-1));
		int offset = margin + 0;
		final int x=offset+buttonSize/2;
		final int y=getHeight()-buttonSize/2-offset;
		float angle=startAngle;
		if(expanded) {
			
		    for (int i = 0; i < n; i++) {
				Rect rect = computeItemBounds(x, y, rr, angle, buttonSize);
				angle+=stepAngle;	
				items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
				
				if(!showLabels) continue;
				if(animating) continue;
				final View label=labels.get(i);
				label.measure(0, 0);
				final int xf=rect.left+rect.width()/2-label.getMeasuredWidth()/2;
				labels.get(i).layout(xf, rect.top-label.getMeasuredHeight()-labelGap, label.getMeasuredWidth()+xf, rect.top-labelGap);
				label.setVisibility(View.VISIBLE);
				// each label its own fade: a shared one ends on the first label drawn and holds the others hidden
				labelFadeAnimation=new AlphaAnimation(0f, 1f);
				labelFadeAnimation.setDuration(300L);
				label.startAnimation(labelFadeAnimation);
			}
		    // highlight selected item in expanded state
		    enlarge(selectedIndex);
		}else {
			for (int i = 0; i < n; i++) {
				
				Rect rect = computeItemBounds(x, y, rr, angle, buttonSize);
				angle+=stepAngle;	
				items.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
				if(!showLabels) continue;
				if(animating) continue;
				final View label=labels.get(i);
				label.setVisibility(View.INVISIBLE);
			}
		    shrink(selectedIndex);
		}
	}

	void setClickListener(OnClickListener listener) {
		clickListener=listener;
	}

	public void showItems() {
		for(View view : items) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Insets the anchor from the left and bottom edges. No new layout is requested, so the change
	 * applies on the next measure and layout.
	 */
	public void setMargin(int margin) {
		this.margin=margin;
	}

	/**
	 * Used on the next onMeasure.
	 */
	void setMinRadius(int minRadius) {
		this.minRadius=minRadius;
	}


	/**
	 * Turning labels off hides them at once. Turning them on lays them out now unless a run is in
	 * progress; in that case the layoutItems inside startArrowAnimations shows them.
	 */
	void setShowLabels(boolean show) {
		showLabels=show;
		if(show==false){
            for(View v : labels) {
                v.clearAnimation();
                v.setVisibility(View.INVISIBLE);
            }
			return;
		}
		if(!animating) {
			layoutItems();
		}
	}

}
