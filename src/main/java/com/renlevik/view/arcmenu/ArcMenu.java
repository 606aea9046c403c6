/*
 * Builds a circular pop-up menu in which a center button with an animated glow sits on an
 * ArcLayout that holds the item icons. Pressing the button while the menu is closed shows the
 * glow. Dragging moves the button and glow across the screen, and releasing snaps them back to the
 * arc center and expands the menu. Tapping an item, or touching outside an open menu, closes it.
 * onLayout places the arc and then layoutChildren centers the button and glow on it, a step the
 * touch handler repeats after each release.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbetro.sayhi.R;

/**
 * A {@link android.widget.FrameLayout} holding a draggable center button and a menu
 * laid out by {@link com.renlevik.view.arcmenu.ArcLayout}.
 */
public class ArcMenu extends FrameLayout {

    /**
     * Read only once, in initViews, and passed to the arc layout only when nonzero, so it must be
     * set before a menu is built to affect that menu.
     */
    public static int centerIconRes=0x0;

    private ImageView centerButton;

    ImageView backgroundView;
	/**
	 * Read only in initViews to build both gradients; its top byte is zero, so the last gradient
	 * stop created from it comes out fully transparent.
	 */
	public static int baseColor=0x33B5E5;

    ArcLayout arcLayout;

    /** Temporary offset arguments */
    private int offsetX = 0;
    private int offsetY = 0;

    OnClickListener clickListener;
    
    // Closes the menu when the user touches outside of it while it is open
    private OnTouchListener touchListener = new OnTouchListener ()
    {
    	@Override
    	public final boolean onTouch(View v, MotionEvent event){
    		if(arcLayout.isExpanded()){
    			arcLayout.setItemsHidden(true);
    			arcLayout.setExpanded(false);
    			backgroundView.setVisibility(ImageView.INVISIBLE);
    			// Returning true consumes the touch only while the menu is open; when it is
    			// closed, returning false lets the touch reach whatever lies underneath.
    			return true;
    		}
    		return false;
    	}
    };
    
    

    public ArcMenu(final Context context) {
        super(context);
        initViews();
    }

    public ArcMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ArcMenu(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    private void initViews(){
    	 // Initialize ArcLayout
        arcLayout = new ArcLayout(getContext());

        // Converts 120 dp to pixels for the arc radius; on a screen of density 2.0 this gives 240
        // px.
        int width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0F, getContext().getResources().getDisplayMetrics());
        arcLayout.setRadius(width);
        addView(arcLayout);
        
        // An item tap closes the menu and hides the glow before forwarding the tap to the listener
        // given to setClickListener, which may still be null.
        arcLayout.setOnItemClickListener(new OnClickListener(){
					@Override
					public final void onClick(View v) {
						backgroundView.setVisibility(ImageView.INVISIBLE);
						arcLayout.setExpanded(false);
						if(clickListener!=null){
				    		clickListener.onClick(v);
				    	}
					}
        });
    
        // Initialize center button and its animated background
        centerButton = new ImageView(getContext());     
        
        backgroundView = new ImageView(getContext());
  
        // Added after arcLayout and before centerButton, so the glow draws above the arc and
        // beneath the button.
        addView(backgroundView);
        addView(centerButton);

        centerButton.setOnTouchListener(new OnTouchListener (){
        	float startX;
        	float startY;
            
            // Set true when the press begins with the menu closed, so release expands it; set
            // false when the press begins with the menu open, so release closes it.
            private boolean moved=false;
        	
        	@Override
			public final boolean onTouch (View v,final MotionEvent event){
        		final View view = centerButton;
        		final boolean  isOpen = arcLayout.isExpanded();
        		switch (event.getAction())
		    	{
			    	case MotionEvent.ACTION_DOWN:
			    		
			    		startX = event.getRawX();
			    		startY = event.getRawY();           		
	                    if(isOpen){		
	                    	moved=false;
	                    }else{
							backgroundView.setVisibility(ImageView.VISIBLE);
							((AnimationDrawable)backgroundView.getDrawable()).start();
	                    	arcLayout.setExpanded(false);
							arcLayout.setItemsHidden(true);
							moved=true;
	                    }

	                    
			    		break;
			    	case MotionEvent.ACTION_UP:  		
		
	                    final boolean isAnimating = arcLayout.isAnimating();
			    		// The press began closed, so the button and glow return to the arc center,
			    		// and the menu expands unless the arc is still animating.
			    		if(moved){
			    			if(isAnimating){
				    			layoutChildren();
				    			arcLayout.setExpanded(false);
		
				    		}else{
				    			layoutChildren();
				    			arcLayout.setExpanded(true);		    			
				    		}
			    			
			    		}else{
			    			// The press began open, so the menu closes; items and glow are hidden
			    			// at once only when no animation is running.
			    			arcLayout.setExpanded(false);
			    			if(!isAnimating){
			    				arcLayout.setItemsHidden(true);
	    						backgroundView.setVisibility(ImageView.INVISIBLE);
			    			}
				    		layoutChildren();
			    		}
			    		view.setVisibility(ImageView.VISIBLE);
			    		break;
			    	case MotionEvent.ACTION_MOVE:

			    		// Deltas are measured from the previous event rather than from the press
			    		// point, because startX and startY are reset below after each move.
			    		final float deltaX = event.getRawX() - startX;
			            final float deltaY = event.getRawY() - startY;
			            view.layout(view.getLeft()+(int)deltaX,view.getTop()+(int)deltaY,view.getRight()+(int)deltaX,view.getBottom()+(int)deltaY);
			            final ImageView backgroundView = ArcMenu.this.backgroundView;
			            backgroundView.layout(backgroundView.getLeft() + (int)deltaX, backgroundView.getTop() + (int)deltaY, (int)deltaX + backgroundView.getRight(), (int)deltaY + backgroundView.getBottom());
			            startX = event.getRawX();
			            startY = event.getRawY();
			            int x = (int)startX;
			            int y = (int)startY;
			            // Raw screen coordinates are tested; while the finger is over an item, the
			            // button and glow are hidden so the item shows through.
			            if(arcLayout.isOverItem(x, y)){
			            	view.setVisibility(ImageView.INVISIBLE);
			            	backgroundView.setVisibility(ImageView.INVISIBLE);
			            }else{
			            	view.setVisibility(ImageView.VISIBLE);
			            	backgroundView.setVisibility(ImageView.VISIBLE);
			            	((AnimationDrawable)backgroundView.getDrawable()).start();
			            }
			            break;
		    	}
        		// Consuming every event, DOWN included, is what keeps MOVE and UP events arriving
        		// at this listener.
        		return true;
        	}
        });
        setOnTouchListener(touchListener);
        
        backgroundView.setImageResource(R.anim.button_background);
        backgroundView.setVisibility(ImageView.INVISIBLE);
        // The glow uses a 40 px gradient radius, while the drag indicator below uses 60 px.
        backgroundView.setBackgroundDrawable(createGradient(baseColor,40));

        ImageView v = new ImageView(this.getContext());
        v.setImageResource(R.anim.button_background);
        v.setBackgroundDrawable(createGradient(baseColor,60));
        arcLayout.setDragIndicator(v);
        if(centerIconRes!=0){
        	arcLayout.setCenterIcon(centerIconRes);
        }
    }
    
    public final void setCenterIcon(final int resId){
    	centerButton.setImageResource(resId);
    }
    
	private static GradientDrawable createGradient(final int color, final int radius){  
    	
		// Forces the alpha byte to opaque: 0x33B5E5 becomes 0xFF33B5E5 for the first two stops,
		// while the last stop keeps alpha 0, so the radial oval fades from solid color at the
		// center to transparent at the radius.
		int red = color | (0xFF << 24);
		int green = color | (0xFF << 24);
    	
        int[] colors={red,green,color};  
        GradientDrawable gradientdrawable=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors); 
        gradientdrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientdrawable.setShape(GradientDrawable.OVAL);
        gradientdrawable.setGradientRadius(radius);
      
        return gradientdrawable;  
    }

    /**
     * Adds a new item to the menu.
     * @param drawableRes the item's icon
     * @param itemId the item's view id
     * @param title the item's title
     */
    public final void addItem(final int drawableRes, final int itemId, final String title) {

        ImageView item = new ImageView(getContext());
        item.setImageResource(drawableRes);

        item.setId(itemId);
        arcLayout.addItem(item,title);
    }
    
    public final void setClickListener(final OnClickListener clickListener){
    	this.clickListener = clickListener;
    }

    /**
     * Positions the arc layout at the bottom of this view, shifted by the parent's padding
     * and the offset arguments, then lays out the center button.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

        // The parent is cast to View; its padding is combined with offsetX and offsetY, both of
        // which start at zero.
        View parent = (View)getParent();

        // With zero padding and zero offsets, the arc sits at the left edge with its bottom on
        // this view's bottom edge.
        int offsetTop = parent.getPaddingTop() + offsetY;
        int offsetLeft = parent.getPaddingLeft() - offsetX;

        // Need to layout the children first
        arcLayout.layout(
                        - offsetLeft,
                        (b - t) - arcLayout.getMeasuredHeight() - offsetTop,
                        arcLayout.getMeasuredWidth() - offsetLeft,
                        (b - t) - offsetTop
        );

        layoutChildren();
    }

    final void layoutChildren(){

        int[] xy = arcLayout.getCenterPosition();

        int x = xy[0] + offsetX;
        int y = xy[1];

        Drawable centerBtn = centerButton.getDrawable();
        // The button is square and sized by its drawable's intrinsic width, or zero when it has
        // none. With a width of 48 at center (100,200), the button spans 76..124 by 176..224 and
        // the glow spans 52..148 by 152..248, twice its size.
        int width = centerBtn != null ? centerBtn.getIntrinsicWidth() : 0;
        int height= width;
        centerButton.layout(x-width/2,y-height/2,x + width/2,y + height/2);	

        backgroundView.layout(x-width,y-height,x + width,y + height);
        
    }
    
    public final void closeMenu(){
    	arcLayout.close();
    }
}
