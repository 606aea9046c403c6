/*
 * Draws a fixed-size demo of an action bar: a gray dropdown strip with an icon, and a three-label
 * tab menu. Once startAnimation runs, the icon flashes, the menu rolls down, its middle entry is
 * highlighted, and the menu rolls back up. onDraw drives the whole sequence by invalidating itself
 * each frame and comparing elapsed uptime against the current phase. The nested TabDrawable shows
 * the menu clipped to its drawable level. The listener passed to startAnimation fires when the
 * highlight ends, before the roll-up.
 */
package common.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velbetro.sayhi.R;

public class ActionBarView extends View {
    
    /**
     * Callback fired when the highlight phase finishes, while the menu is still rolling back up.
     */
    public static interface AnimationEndListener {
        public void onAnimationEnd();
    }
    
    /**
     * Phase values. onDraw switches on the value minus one, so DROP_START maps to case 1 and
     * HIGHLIGHT_END maps to case 4. ANIMATION_START is the idle state with the menu hidden.
     */
    private static final int ANIMATION_START = 1;
    private static final int ANIMATION_DROP_START = 2;
    private static final int ANIMATION_DROP_END = 3;
    private static final int ANIMATION_HIGHLIGHT_START = 4;
    private static final int ANIMATION_HIGHLIGHT_END = 5;
    
    /**
     * Phase durations in milliseconds; the roll-up reuses ROLL_DOWN_TIME.
     */
    private static final int ROLL_DOWN_TIME = 300;
    private static final int DROP_DOWN_TIME = 200;
    private static final int HIGHLIGHT_TIME = 400;
    
    /**
     * Sizes in dp, converted to pixels with dpToPx.
     */
    private static final int viewWidth = 240;
    private static final int viewHeight = 120;
    private static final int dropdownWidth = 240;
    private static final int dropdownHeight = 20;
    private static final int tabItemHeight = 30;
    private static final int tabInset = 90;

    private final Paint backgroundPaint = new Paint();
    private final Rect dropdownRect;
    private final Drawable dropdownIcon;
    private final Paint overlayPaint;
    private final TabDrawable tabsDrawable;
    
    /**
     * Current phase and the uptime at which it began. Each phase change moves animationStartTime
     * forward, so the next phase starts from the time already spent past the boundary.
     */
    private int animationState = ANIMATION_START;
    private long animationStartTime;
    private AnimationEndListener listener;

    public ActionBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        backgroundPaint.setColor(Color.GRAY);
        
        overlayPaint = new Paint();
        overlayPaint.setColor(0x80FFFFFF);
        
        final Resources res = context.getResources();
        final int phViewWidth = dpToPx(res, viewWidth);
        final int phDropdownWidth = dpToPx(res, dropdownWidth);
        final int phDropdownHeight = dpToPx(res, dropdownHeight);
        final int phTabItemHeight = dpToPx(res, tabItemHeight);
        final int phTabInset = dpToPx(res, tabInset);
        
        // Both widths are 240 dp, so the inset is 0 and the strip spans the full view width.
        final int borderInset = (phViewWidth - phDropdownWidth) / 2;
        dropdownRect = new Rect(borderInset, 0, borderInset + phDropdownWidth, phDropdownHeight);
        
        dropdownIcon = context.getResources().getDrawable(R.drawable.actionbar_dropdown_icon);
        // The icon is a square as tall as the strip, placed at its right end: 220 to 240 dp across
        // and 0 to 20 dp down.
        dropdownIcon.setBounds(phDropdownWidth - phDropdownHeight, 0,
                phDropdownWidth, phDropdownHeight);

        Rect iconBounds = dropdownIcon.getBounds();
        int halfDropHeight = (int) (phDropdownHeight * 0.5f);
        // The menu hangs from mid-strip height and ends at the icon's center, 90 dp wide and three
        // 30 dp rows tall. In dp that is left 140, top 10, right 230, bottom 100.
        Rect tabsRect = new Rect(iconBounds.right - phTabInset - iconBounds.width() / 2, halfDropHeight,
                iconBounds.right - iconBounds.width() / 2, 3 * phTabItemHeight + halfDropHeight);
		
        tabsDrawable = new TabDrawable(tabsRect,
        		res.getString(R.string.tab_contacts),
                res.getString(R.string.sub_tab_group),
                res.getString(R.string.info_info));

    }
    
    /**
     * Converts dp to whole pixels, truncating; at density 2, 20 dp gives 40 px.
     */
    private static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
    
    /**
     * Starts at the drop phase rather than ANIMATION_START and records the start time. Calling it
     * mid-run restarts the sequence and replaces the listener.
     */
    public void startAnimation(AnimationEndListener listener) {
        this.listener = listener;
        animationState = ANIMATION_DROP_START;
        animationStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The strip and icon are painted on every frame; the idle state stops here with the menu
        // collapsed to level 0.
        canvas.drawRect(dropdownRect, backgroundPaint);
        dropdownIcon.draw(canvas);
        if ((animationState == ANIMATION_START)) {
            tabsDrawable.setLevel(0);
            return;
        }
        long time = SystemClock.uptimeMillis();
        long elapsedTime = time - animationStartTime;
        // phases in order: drop, roll down, highlight, roll up
        switch ((animationState - 1)) {
            // Drop phase: the icon gets a translucent white overlay for 200 ms.
            case 1:
                if (elapsedTime < DROP_DOWN_TIME) {
                    canvas.drawRect(dropdownIcon.getBounds(), overlayPaint);
                    invalidate();
                    break;
                }
                // Once past the boundary, the leftover time carries into the next case through
                // fall-through. For example, 250 ms elapsed leaves 50 ms, so the roll-down starts
                // at level 50/300*10000 = 1666 in the same frame.
                animationState = ANIMATION_DROP_END;
                elapsedTime -= DROP_DOWN_TIME;
                animationStartTime = time - elapsedTime;
            case 2:
                if (elapsedTime < ROLL_DOWN_TIME) {
                    // Level grows linearly from 0 to 10000, which TabDrawable uses as the fraction
                    // of the menu shown.
                    tabsDrawable.setLevel((int) (elapsedTime * 1f / ROLL_DOWN_TIME * 10000));
                    tabsDrawable.draw(canvas);
                    invalidate();
                   break;
                }
                animationState = ANIMATION_HIGHLIGHT_START;
                elapsedTime -= ROLL_DOWN_TIME;
                animationStartTime = time - elapsedTime;
            case 3:
                if (elapsedTime < HIGHLIGHT_TIME) {
                    final float progress = elapsedTime * 1f / HIGHLIGHT_TIME;
                    // Over the 400 ms phase the middle row is lit only from 80 ms to 320 ms, so it
                    // appears and disappears within the phase.
                    if (progress > 0.2 && progress < 0.8) {
                        tabsDrawable.setHighlighted(true, progress);
                    } else {
                        tabsDrawable.setHighlighted(false, progress);
                    }
                    tabsDrawable.draw(canvas);
                    invalidate();
                    break;
                }
                animationState = ANIMATION_HIGHLIGHT_END;
                elapsedTime -= HIGHLIGHT_TIME;
                animationStartTime = time - elapsedTime;
                // The listener runs on the frame that leaves the highlight phase, and that same
                // frame then falls through into the roll-up.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            case 4:
                if (elapsedTime < ROLL_DOWN_TIME) {
                    float progress = elapsedTime * 1f / ROLL_DOWN_TIME;
                    tabsDrawable.setHighlighted(false, progress);
                    // Reverse of the roll-down: the level falls from 10000 to 0 as progress goes
                    // from 0 to 1.
                    tabsDrawable.setLevel((int) ((1 - progress) * 10000));
                    tabsDrawable.draw(canvas);
                    invalidate();
                    break;
                }
                // Back to idle. No further invalidate is requested, so the view stops redrawing
                // until startAnimation runs again.
                animationState = ANIMATION_START;
                tabsDrawable.setLevel(0);
                break;
        }
    }
    
    /**
     * Ignores both measure specs and always reports the fixed 240 by 120 dp size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Resources res = getContext().getResources();
        final int phViewWidth = dpToPx(res, viewWidth);
        final int phViewHeight = dpToPx(res, viewHeight);
        setMeasuredDimension(phViewWidth, phViewHeight);
    }

    /**
     * Menu panel of three labels on a black background, revealed from the top by its level, with
     * an optional translucent band over the middle row.
     */
    private static class TabDrawable extends Drawable {

        private final Paint textPaint = new Paint();
        private final Paint tabBackgroundPaint;
        private final Paint highlightPaint;
        private final String firstLabel;
        private final String secondLabel;
        private final String thirdLabel;

        /**
         * Copy of the initial bounds whose bottom is rewritten on each draw to clip the panel to
         * the current level.
         */
        private final Rect clipBounds;
        
        private boolean highlighted = false;
        
        public TabDrawable(Rect rect, 
                String firstLabel, String secondLabel, String thirdLabel) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            // Text size is one seventh of the panel height, about 13 dp for the 90 dp panel.
            textPaint.setTextSize(rect.height() / 7);

            highlightPaint = new Paint();
            highlightPaint.setColor(0x80FFFFFF);
            
            tabBackgroundPaint = new Paint(); 
            tabBackgroundPaint.setColor(Color.BLACK);

            this.setBounds(rect);
            this.firstLabel = firstLabel;
            this.secondLabel = secondLabel;
            this.thirdLabel = thirdLabel;

            this.clipBounds = new Rect(rect);
        }
        
        /**
         * Stores the flag that the next draw reads.
         */
        public void setHighlighted(boolean value, float progress) {
            highlighted = value;
        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = this.getBounds();
            
            final int level = this.getLevel();
            // The visible height is the full height times level / 10000; level 5000 on a 180 px
            // panel shows the top 90 px. Multiplying before dividing keeps precision in int
            // arithmetic.
            clipBounds.bottom = clipBounds.top + ((bounds.height() * level) / 10000);
            canvas.save();
            canvas.clipRect(clipBounds);
            
            canvas.drawRect(bounds, tabBackgroundPaint);
            
            final float bodyHeight = bounds.height();
            
            final float firstHeight = (bodyHeight / 6) + bounds.top;
            final float textLeft = bounds.left + (bounds.width() / 5);
            // Labels sit at 1/6, 1/2 and 5/6 of the height, the centers of three equal rows. Each
            // baseline is pushed down by a third of the text size to roughly center the glyphs.
            canvas.drawText(firstLabel, textLeft, firstHeight + (textPaint.getTextSize() / 3.0f), textPaint);
            
            final float secondHeight = (bodyHeight / 2) + bounds.top;
            canvas.drawText(secondLabel, textLeft, secondHeight + (textPaint.getTextSize() / 3.0f), textPaint);
    
            // The band covers the middle third of the panel, which is the second label's row.
            if (highlighted) {
                canvas.drawRect(bounds.left, bounds.top + (bounds.height() / 3),
                        bounds.right, bounds.top + ((2 * bounds.height()) / 3),
                        highlightPaint);                
            }
            
            final float thirdHeight = (5.0f * bodyHeight / 6) + bounds.top;
            canvas.drawText(thirdLabel, textLeft, thirdHeight + (textPaint.getTextSize() / 3.0f), textPaint);

            // Restores the canvas to drop the clip set above.
            canvas.restore();
        }
    }
}
