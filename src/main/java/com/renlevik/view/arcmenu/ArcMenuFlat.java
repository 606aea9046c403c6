/*
 * Wraps an arc menu in a RelativeLayout together with a center view: a floating action button when
 * built touchable, otherwise a plain ImageView. The constructor adds the menu, sets its minimum
 * radius and click listener, and builds and themes the center view; below API 21 it resizes the
 * menu's buttons and inflates a framed button instead. createItem builds themed buttons and hands
 * them to the menu. onLayout places the menu against the parent's padding and then centers the
 * center view on the point the menu reports, and a touch on the layout while the menu is expanded
 * collapses it.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.R;
import com.melrabex.chatroulette.plugin.ThemeUtils;

import app.util.Logger;
import common.utils.AppUtils;

public class ArcMenuFlat extends RelativeLayout {

    public static int sLayoutSize;
    public ArcMenuBase arcMenu;
    protected View centerView;
    protected boolean touchable;
    protected OnClickListener clickListener;
    /**
     * Off by default, so rotateCenterView does nothing until setAnimationEnabled(true) is called.
     */
    private boolean animationEnabled = false;

    protected ArcMenuFlat(Context context,
                       AttributeSet attrs, int defStyleAttr, ArcMenuBase arcMenuIn, boolean isTouchable) {
        super(context, attrs, defStyleAttr);
        arcMenu = arcMenuIn;
        int ds;
        // Below API 21 the button size is forced to 70dp for touchable menus or 68dp otherwise,
        // and requestLayout is called only when the size actually changes. Non-touchable menus
        // also get a margin of minus 10dp.
        if (Logger.getSdkInt() < 21) {
            if (isTouchable) {
                ds = AppUtils.dpToPx(context, 70);
                if (arcMenu.buttonSize != ds && ds >= 0) {
                    arcMenu.buttonSize = ds;
                    arcMenu.requestLayout();
                }
            } else {
                ds = AppUtils.dpToPx(context, 68);
                if (arcMenu.buttonSize != ds && ds >= 0) {
                    arcMenu.buttonSize = ds;
                    arcMenu.requestLayout();
                }
                arcMenu.margin = -AppUtils.dpToPx(context, 10);
            }
        }

        touchable = isTouchable;
        addView(arcMenu);

        // Converts 120dp to pixels for this screen's density, for example 360 px at density 3.0.
        final int minRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getContext().getResources().getDisplayMetrics());
        arcMenu.setMinRadius(minRadius);

        arcMenu.setClickListener(new MenuClickListener(this));

        View frame = null;
        if (touchable) {
            FloatingActionButton fab;
            final int color0 = ThemeUtils.getButtonColor();
            int color;
            if (Logger.getSdkInt() > 20) {
                fab = new FloatingActionButton(context, null);
            } else {
                // Below API 21 the context must be an AppCompatActivity, because the cast is how
                // the layout inflater is reached. The button inside the inflated frame is the one
                // that gets themed, while the frame itself becomes the center view.
                frame = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.fab_pre_lollipop, null, false);
                fab = frame.findViewById(R.id.fab);
            }
            // A theme color of 0 means none is set, so a fixed default is used; otherwise the
            // alpha byte is forced to opaque, so 0x00336699 becomes 0xff336699. All three states
            // get the same color, so the tint does not change when the button is pressed or
            // disabled.
            if (color0 == 0) {
                color = 0xff34b6e4;
            } else {
                color = color0 | 0xff000000;
            }
            ColorStateList csl = new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
                    new int[]{color, color, color});
            fab.setBackgroundTintList(csl);

            fab.setRippleColor(color);
            fab.setScaleType(ImageView.ScaleType.CENTER);
            if (frame != null) {
                centerView = frame;
            } else {
                centerView = fab;
            }
            centerView.setOnTouchListener(new DragTouchListener(this));
        } else {
            centerView = new ImageView(getContext());
            centerView.setOnClickListener(new ToggleClickListener(this));
        }

        // This listener is set on the layout itself, so touches that reach it outside the buttons
        // close an expanded menu.
        setOnTouchListener(touchListener);

        if (frame != null) {
            addView(frame);
        } else {
            addView(centerView);
        }
    }

    public View createItem(int res, int id, String title) {
        FloatingActionButton rFAB;
        View frame = null;
        if (Logger.getSdkInt() > 20) {
            rFAB = new FloatingActionButton(getContext(), null);
        } else {
            frame = ((AppCompatActivity) getContext()).getLayoutInflater().inflate(R.layout.fab_pre_lollipop, null, false);
            rFAB = frame.findViewById(R.id.fab);
        }
        rFAB.setScaleType(ImageView.ScaleType.CENTER);
        rFAB.setImageResource(res);

        int color1;
        final int color0 = ThemeUtils.getButtonColor();
        if (color0 == 0) {
            color1 = 0xff34b6e4;
        } else {
            color1 = color0 | 0xff000000;
        }

        ColorStateList csl = new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
                new int[]{color1, color1, color1});
        rFAB.setBackgroundTintList(csl);

        rFAB.setRippleColor(color1);

        if (frame != null) {

            frame.setId(id);
            arcMenu.addItem(frame, title);
        } else {
            rFAB.setId(id);
            arcMenu.addItem(rFAB, title);
        }
        // The inner button is returned even below API 21, where the frame holding it is what gets
        // the id and is added to the menu.
        return rFAB;
    }

    public void close() {
        arcMenu.addAllViews();
    }

    // touch on this view collapses the menu when it is expanded
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch is consumed only while the menu is expanded, and the center view is turned
            // back from 45 to 0 degrees to match the closed state.
            if (arcMenu.expanded) {
                arcMenu.toggle(true);
                arcMenu.setShowLabels(false);
                rotateCenterView(45, 0);
                return true;
            }
            return false;
        }
    };

    /**
     * Used to position the center view at the center reported by the menu.
     */
    protected void layoutCenterView() {
        // A FloatingActionButton is also an ImageView, so from API 21 up the size comes from its
        // drawable's intrinsic width, and a drawable must be set before layout; only the pre-21
        // frame uses buttonSize. With center (200, 800) and a 56 px drawable, the bounds are 172,
        // 772, 228, 828.
        final int[] center = arcMenu.getCenter();
        final int centerX = center[0] + 0;
        final int centerY = center[1];
        final int d;
        if (centerView instanceof ImageView) {
            d = ((ImageView) centerView).getDrawable().getIntrinsicWidth();
        } else {
            d = arcMenu.buttonSize;
        }
        centerView.layout(centerX - (d / 2), centerY - (d / 2), centerX + (d / 2), centerY + (d / 2));
    }


    public void rotateCenterView(int start, int end) {
        if (animationEnabled) {
            final RotateAnimation rotateAnim = new RotateAnimation(start, end,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );

            // Filling before and after holds the view at the start angle before the 300 ms run and
            // at the end angle once it finishes, instead of snapping back.
            rotateAnim.setFillBefore(true);
            rotateAnim.setFillAfter(true);
            rotateAnim.setDuration(300);
            centerView.startAnimation(rotateAnim);
        }
    }

    public void setAnimationEnabled(boolean enable) {
        animationEnabled = enable;
    }

    public void setCenterImageResource(@DrawableRes int resId) {
        // The pre-21 frame is not an ImageView, so the image goes to the button found inside it by
        // id.
        if (centerView instanceof ImageView) {
            ((ImageView) centerView).setImageResource(resId);
        } else {
            ((ImageView) centerView.findViewById(R.id.fab)).setImageResource(resId);
        }
    }

    public void setCenterIcon(AppCompatActivity activity, int res) {
        Drawable d = activity.getResources().getDrawable(res);
        int color = ThemeUtils.getIconColor();
        // An icon color of 0 means no theme color, so any earlier filter is cleared; otherwise
        // SRC_ATOP paints the color over the icon's opaque pixels and keeps its shape.
        if (color != 0) {
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            d.clearColorFilter();
        }

        if (centerView instanceof ImageView) {
            ((ImageView) centerView).setImageDrawable(d);
        } else {
            ((ImageView) centerView.findViewById(R.id.fab)).setImageDrawable(d);
        }
    }

    public void setOnMenuClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Padding is read from the parent, which must be a View; this view's own padding is not
        // used.
        final View p = (View) getParent();
        final int paddingTop = 0 + p.getPaddingTop();
        final int paddingLeft = 0 + p.getPaddingLeft();

        // Anchors the menu to the bottom-left, shifted left by the parent's left padding and up by
        // its top padding. With height 1000, a 400x400 menu and padding 16, the bounds are -16,
        // 584, 384, 984.
        arcMenu.layout(
                -paddingLeft,
                (b - t) - arcMenu.getMeasuredHeight() - paddingTop,
                arcMenu.getMeasuredWidth() - paddingLeft,
                (b - t) - paddingTop
        );

        layoutCenterView();
    }

    @Override
    public void setVisibility(int visibility) {
        // For a button center view, GONE hides the button and any other value shows it, and the
        // layout's own visibility is left unchanged. Only a non-button center view passes the
        // value to the layout.
        if (centerView instanceof FloatingActionButton) {
            if (visibility == View.GONE) {
                ((FloatingActionButton) centerView).hide();
            } else {
                ((FloatingActionButton) centerView).show();
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Both XML constructors build a non-touchable menu with a new ArcMenuBase, so the center view
     * is a plain ImageView with the toggle listener.
     */
    public ArcMenuFlat(Context context, AttributeSet attrs) {
        this(context, attrs, 0, new ArcMenuBase(context), false);
    }

    public ArcMenuFlat(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, new ArcMenuBase(context), false);
    }
}
