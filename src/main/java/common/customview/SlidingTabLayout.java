/*
 * A horizontal scroll view holding a TabStrip with one tab view per page of a ViewPager's adapter.
 * setViewPager builds the tabs and registers a PageChangeListener; when a custom tab layout is
 * set, it themes the tabs with the static tabTintColor and tabTextColor. Page scroll events move
 * the strip's indicator and scroll this view so the current tab's left edge, plus the scrolled
 * fraction of its width, sits at the left. A tab click finds the clicked view's index and selects
 * that page.
 */
package common.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

import app.util.Logger;

import java.util.HashMap;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your {@link android.app.Activity} or {@link androidx
 * .fragment.app.Fragment} call {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The views used as tabs can be customized by calling {@link #setTabLayoutResId(int)}, providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Static, so these apply to every instance, and read only while tabs are built, so set them
	 * before setViewPager. A tabTintColor of 0 leaves tab backgrounds as inflated.
	 */
	public static int tabTextColor=Color.WHITE;
	public static int tabTintColor=0;


	private int tabLayoutResId;
	private ViewPager viewPager;

	private final TabStrip tabStrip;
	private PageChangeListener pageChangeListener;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		tabStrip = new TabStrip(context);
		// The strip is the scroll view's only child, and fill-viewport stretches it to full width
		// when the tabs are narrower.
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		// Out-of-range indices, such as a scroll event arriving before any tabs exist, are
		// ignored.
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);


		if (selectedChild != null) {
			// HorizontalScrollView clamps this x to its scroll range, so tabs near the end stop at
			// the right edge.
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			scrollTo(targetScrollX, 0);

		}
	}


	public View getTabView(final int pos) {
		return tabStrip.getChildAt(pos);
	}

	public void setTabLayoutResId(final int layoutResId) {
		tabLayoutResId = layoutResId;
	}

	public void setViewPager(ViewPager viewPager) {
		// Rebuilding clears the old tabs and detaches the listener from the previous pager.
		// Passing null leaves an empty strip.
		tabStrip.removeAllViews();

		if (this.viewPager != null && pageChangeListener != null) {
			this.viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			pageChangeListener = new PageChangeListener();
			viewPager.addOnPageChangeListener(pageChangeListener);

			final PagerAdapter adapter = viewPager.getAdapter();
			final OnClickListener tabClickListener = new TabClickListener();

			// The pager's adapter must already be set, since getAdapter() is used without a check.
			for (int i = 0; i < adapter.getCount(); i++) {
				View tabView = null;
				TextView tabTitleView = null;

				if (tabLayoutResId != 0) {
					// If there is a custom tab view layout id set, try and inflate it
					tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip,
							false);
					HashMap<String, Drawable> themeDrawables = ThemeUtils.namedDrawables;
					if(tabTintColor!=0) {
						Drawable d = tabView.getBackground();
						// Above SDK 20, a RippleDrawable background gets tabTintColor as its
						// ripple colour for pressed, enabled and disabled states. Any other
						// background, and every background on older SDKs, gets a SRC_ATOP filter
						// painting the tint over its pixels.
						if(Logger.getSdkVersion()>20) {
							if(d instanceof RippleDrawable){
								int[][] states = new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_enabled}, {-android.R.attr.state_enabled}};
								int[]colors = new int[]{tabTintColor, tabTintColor,  tabTintColor};
								RippleDrawable nd = (RippleDrawable) d;
								nd.setColor(new ColorStateList(states, colors));
							}else{
								d.setColorFilter(tabTintColor, PorterDuff.Mode.SRC_ATOP);
							}
						}else{
							d.setColorFilter(tabTintColor, PorterDuff.Mode.SRC_ATOP);
						}
					}

					if(tabTextColor!=0){
						// While tabTextColor is non-zero, a custom tab layout must contain
						// R.id.tab_text.
						TextView tv = tabView.findViewById(R.id.tab_text);
						tv.setTextColor(tabTextColor);
					}


				}

				if (tabView == null) {
					tabView=createDefaultTabView(getContext());
				}

				// The page title goes into the tab view itself, so the tab view must be a
				// TextView, as the default tab is.
				if (tabTitleView == null && TextView.class.isInstance(tabView)) {
					tabTitleView = (TextView) tabView;
				}

				tabTitleView.setText(adapter.getPageTitle(i));
				tabView.setOnClickListener(tabClickListener);

				// Save the tab view
				((LinearLayout.LayoutParams)tabView.getLayoutParams()).weight=1f;
				// Each tab gets weight 1 before it is added, so tabs share the strip's width; the
				// default tab's zero base width makes that split equal.
				tabStrip.addView(tabView);
			}
		}
	}

	TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		// 12dp converted with the display density, so density 3 gives 36px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		// setViewPager sets the weight on these params, so the default tab needs them too
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));

		return textView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			// Restores the scroll position for the current page when attached, since otherwise
			// none happens until a page scroll event.
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The index is found by identity among the strip's children, which were added in page
			// order.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Holds the last state from onPageScrollStateChanged. onPageSelected moves the indicator
		 * only when the pager is IDLE, because during a drag or settle onPageScrolled already does
		 * so.
		 */
		private int scrollState;

		@Override
		public void onPageScrolled(final int position, final float positionOffset,
									   final int positionOffsetPixels) {
			final int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			// positionOffset is the 0 to 1 fraction toward the next page, so a 200px tab at offset
			// 0.25 adds 50px of scroll.
			tabStrip.setIndicatorOffset(position, positionOffset);
			View selectedTitle = tabStrip.getChildAt(position);
			int extraOffset = (selectedTitle != null)
					? (int) (positionOffset * selectedTitle.getWidth())
					: 0;
			scrollToTab(position, extraOffset);


		}

		@Override
		public void onPageScrollStateChanged(final int state) {
			scrollState = state;
			// Each scroll state change marks the pager's current item as the selected tab.
			tabStrip.setSelectedTab(viewPager.getCurrentItem());
		}

		@Override
		public void onPageSelected(final int position) {
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setIndicatorOffset(position, 0f);
				scrollToTab(position, 0);

			}
		}
	}


}
