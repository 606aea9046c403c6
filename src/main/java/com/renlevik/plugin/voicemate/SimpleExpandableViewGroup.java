/*
 * Lets its first child, when that child is a TextView, show either a fixed number of lines or all
 * of its text, and reports which case the last measure pass reached. setExpanded and toggle switch
 * currentMaxLines between the collapsed count and 0, then request layout. The measure overrides
 * give the first child an unbounded height so its whole text is laid out. When the height spec is
 * unspecified, onMeasure cuts this group's own height at the last visible line; otherwise it
 * stretches the child to fill the group. Unspecified-height passes report the outcome through the
 * resolver callback set by setCallback.
 */
package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleExpandableViewGroup extends FrameLayout {

    /**
     * Only ever holds a ResolverCallback, since setCallback takes that type; dispatchState relies
     * on this for its cast.
     */
    private ExpandCallback callback;
    /**
     * Lines shown right now: a positive value is the collapsed cut, and 0 or less means expanded
     * with no cut.
     */
    private int currentMaxLines = 2;
    /**
     * Line count restored when collapsing; nothing here assigns it after construction, so
     * collapsing returns to 2.
     */
    private int collapsedMaxLines = 2;

    public SimpleExpandableViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Passes the state code to the static onExpandStateChanged together with the resolver and
     * frame held by the callback; with no callback set, the state is dropped.
     */
    private void dispatchState(int state) {
        ExpandCallback cb = this.callback;
        if (cb != null) {
            final FrameResolutionTask.Resolver resolver = ((ResolverCallback)cb).resolver;
            final FrameResolutionTask.Frame frame = ((ResolverCallback)cb).frame;

            FrameResolutionTask.Resolver.onExpandStateChanged(resolver, frame, state);
        }

    }

    /**
     * Changes state only when the requested state differs from the current one, so repeating the
     * same value does not request another layout pass.
     */
    public final void setExpanded(boolean expanded) {
        if(expanded && this.currentMaxLines > 0) {
            this.currentMaxLines = 0;
            this.requestLayout();
        } else if (!expanded && this.currentMaxLines <= 0) {
            this.currentMaxLines = this.collapsedMaxLines;
            this.requestLayout();
        }
    }

    public final void setCallback(ResolverCallback callback) {
        this.callback = callback;
    }

    /**
     * Flips between collapsed and expanded, but leaves a laid-out TextView that already fits
     * within currentMaxLines unchanged. Example: collapsed at 2 with 2 lines of text returns
     * early; with 5 lines, currentMaxLines becomes 0 and the next layout shows all 5.
     */
    public final void toggle() {
        if(this.getChildCount() > 0 && this.getChildAt(0) instanceof TextView) {
            TextView textView = (TextView)this.getChildAt(0);
            // nothing to expand when the text already fits
            if(textView.getLayout() != null && textView.getLineCount() <= this.currentMaxLines) {
                return;
            }
        }

        if(this.currentMaxLines > 0) {
            this.currentMaxLines = 0;
        } else {
            this.currentMaxLines = this.collapsedMaxLines;
        }

        this.requestLayout();
    }

    /**
     * Gives the first child the normal width spec but an UNSPECIFIED height spec sized to the
     * parent height minus padding, so the TextView measures its whole text; onMeasure needs that
     * full layout to find where the last visible line ends. Other children are measured as usual.
     */
    @Override
    protected final void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        if(child != this.getChildAt(0)) {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        } else {
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            child.measure(getChildMeasureSpec(parentWidthMeasureSpec, paddingLeft + paddingRight, child.getLayoutParams().width), MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - (paddingTop + paddingBottom)), MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * Same as measureChild, but also subtracts margins and the height other views use;
     * FrameLayout's own onMeasure calls this variant. Math.max keeps the size from going negative
     * when padding and margins exceed the parent height.
     */
    @Override
    protected final void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if(child != this.getChildAt(0)) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, paddingLeft + paddingRight + layoutParams.leftMargin + layoutParams.rightMargin + widthUsed, layoutParams.width);
            int verticalUsed = paddingTop + paddingBottom + layoutParams.topMargin + layoutParams.bottomMargin + heightUsed;
            child.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - verticalUsed), MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An unspecified height lets this group take any height, so the collapse cut applies only
        // here; a bounded height takes the else branch instead.
        if((MeasureSpec.getMode(heightMeasureSpec)) == MeasureSpec.UNSPECIFIED) {
            if(this.getChildCount() > 0 && this.getChildAt(0) instanceof TextView) {
                TextView textView = (TextView)this.getChildAt(0);
                if(this.currentMaxLines > 0 && textView.getLayout() != null && textView.getLineCount() > this.currentMaxLines) {
                    // collapsed: cut the height at the last visible line
                    this.setMeasuredDimension(this.getMeasuredWidthAndState(), MeasureSpec.makeMeasureSpec(textView.getLayout().getLineTop(this.currentMaxLines) + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom()), MeasureSpec.EXACTLY));
                    this.dispatchState(3);
                } else if(this.currentMaxLines <= 0) {
                    this.dispatchState(2);
                } else if(textView.getLayout() != null && textView.getLineCount() <= this.currentMaxLines) {
                    this.dispatchState(1);
                }
            } else {
                this.dispatchState(1);
            }

        } else {
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            if(this.getChildCount() > 0) {
                View child = this.getChildAt(0);
                int targetSdkVersion = this.getContext().getApplicationInfo().targetSdkVersion;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)child.getLayoutParams();
                int horizontalUsed;
                int verticalUsed;
                // With a target SDK of 23 or higher, the child's margins count against the space
                // it may fill; below that, only padding does.
                if(targetSdkVersion >= 23) {
                    horizontalUsed = paddingLeft + paddingRight + layoutParams.leftMargin + layoutParams.rightMargin;
                    verticalUsed = paddingTop + paddingBottom + layoutParams.topMargin + layoutParams.bottomMargin;
                } else {
                    horizontalUsed = paddingLeft + paddingRight;
                    verticalUsed = paddingTop + paddingBottom;
                }

                // verticalUsed now holds the height left for the child inside this group, not the
                // height used.
                verticalUsed = this.getMeasuredHeight() - verticalUsed;
                if(child instanceof TextView) {
                    TextView textView = (TextView)child;
                }

                // A child measured shorter than that space is measured again at exactly that
                // height so it fills the group; a taller child keeps its size.
                if(child.getMeasuredHeight() < verticalUsed) {
                    child.measure(getChildMeasureSpec(widthMeasureSpec, horizontalUsed, layoutParams.width), MeasureSpec.makeMeasureSpec(verticalUsed, MeasureSpec.EXACTLY));
                }
            }

        }
    }

    public SimpleExpandableViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marker type only; dispatchState casts it to ResolverCallback to reach the resolver and
     * frame.
     */
    public interface ExpandCallback {
    }
}
