/*
 * A horizontally scrolling tab bar bound to a ViewPager. setViewPager clears the strip and adds
 * one tab per adapter page: inflated from the TabAdapter's layout and bound by it, or default bold
 * TextViews when no TabAdapter is set. It also registers a listener on the pager. Page scrolls are
 * passed to tabStrip and scroll this view so the tab follows the pager, and tab clicks select the
 * matching page before reaching the client click listener. Pager events are forwarded to the
 * optional page-change listener. setTabAdapter must come before setViewPager, since tabs are built
 * only there.
 */
package common.moxi.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView {

	public static final int DEFAULT_TAB_MODE = 0;

	/**
	 * getTabLayoutId gives the layout inflated per tab; bindTab runs after a TextView tab has
	 * already received its title, so it can override it.
	 */
	public interface TabAdapter {
		int getTabLayoutId();

		void bindTab(int position, View tabView, CharSequence title);
	}

	private final TabStrip tabStrip;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnClickListener tabClickListener = null;
	private TabAdapter tabAdapter = null;

	private ViewPager viewPager;
	/**
	 * Kept so a later setViewPager can unregister it from the previous pager.
	 */
	private PageChangeListener pagerListener = null;

	private boolean smoothScroll = false;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setHorizontalScrollBarEnabled(false);
		// Lets the strip stretch to the full width when the tabs are narrower than the view.
		setFillViewport(true);


		tabStrip = new TabStrip(context);
		addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			// Re-aligns the scroll with the pager's current page whenever the view is attached.
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Puts the tab's left edge plus the offset at the left of the viewport; out-of-range indices
	 * are ignored. Example: left 300, offset 50 gives scrollTo(350, 0).
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0
				|| tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int x = selectedChild.getLeft() + positionOffset;
			scrollTo(x, 0);
		}
	}

	/**
	 * Create a default view to be used for tabs. This is used when no
	 * {@link TabAdapter} is set or its layout could not be inflated.
	 */
	protected final TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		// 12 dp in pixels; density 2 gives 24.
		int padding = (int) (getResources().getDisplayMetrics().density * 12);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	public final View getTabView(int position) {
		return tabStrip.getChildAt(position);
	}

	public final void setTabAdapter(TabAdapter adapter) {
		this.tabAdapter = adapter;
	}

	public final void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public final void setTabClickListener(OnClickListener listener) {
		this.tabClickListener = listener;
	}

	public final void setTabWidths(int...widths) {
		tabStrip.setTabWidths(widths);
	}

	public final void setViewPager(ViewPager viewPager) {
		// Cleared first, so passing null leaves an empty strip.
		tabStrip.removeAllViews();

		if (this.viewPager != null && pagerListener != null) {
			this.viewPager.removeOnPageChangeListener(pagerListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			pagerListener = new PageChangeListener();
			viewPager.addOnPageChangeListener(pagerListener);
			final PagerAdapter adapter = viewPager.getAdapter();

			final OnClickListener cl = new TabClickListener();

			final TabAdapter tabAdapter = this.tabAdapter;
			if (tabAdapter != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					// Inflating with tabStrip as parent but not attached gives the view layout
					// params from the strip, which the weight cast below relies on; each tab gets
					// weight 1.
					View tabView = LayoutInflater.from(getContext()).inflate(
							tabAdapter.getTabLayoutId(), tabStrip, false);
					if (tabView == null) {
						tabView = createDefaultTabView(getContext());
					}

					if (TextView.class.isInstance(tabView)) {
						((TextView) tabView).setText(adapter.getPageTitle(i));
					}

					tabAdapter.bindTab(i, tabView, adapter.getPageTitle(i));
					tabView.setOnClickListener(cl);
					((LinearLayout.LayoutParams) tabView.getLayoutParams()).weight = 1.0f;
					tabStrip.addView(tabView);
				}
			} else {
				for (int i = 0; i < adapter.getCount(); i++) {

					TextView tabView = createDefaultTabView(getContext());
					TextView titleView = TextView.class.isInstance(tabView) ? tabView : null;
					if (titleView != null) {
						titleView.setText(adapter.getPageTitle(i));
					}
					tabView.setOnClickListener(cl);
					if (tabView.getLayoutParams() != null)
						((LinearLayout.LayoutParams) tabView.getLayoutParams()).weight = 1.0f;
					tabStrip.addView(tabView);
				}
			}
		}
	}

	public final void setSmoothScroll(boolean smooth) {
		this.smoothScroll = smooth;
	}

	/**
	 * Finds the clicked tab by identity among the strip's children and selects that page, animated
	 * if setSmoothScroll(true); the client listener runs afterwards even if no tab matched.
	 */
	private final class TabClickListener implements OnClickListener {

		TabClickListener() {
		}

		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i, smoothScroll);
					break;
				}
			}
			if (tabClickListener != null) {
				tabClickListener.onClick(v);
			}
		}
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		private int scrollState;

		PageChangeListener() {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			final int tabStripChildCount = tabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0
					|| position >= tabStripChildCount) {
				return;
			}

			tabStrip.setScrollPosition(positionOffset, position);

			View selectedTitle = tabStrip.getChildAt(position);
			// The extra scroll is the page offset times the tab's width, so the bar moves in
			// proportion; a 200 px tab at offset 0.25 scrolls 50 px further.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
					.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public final void onPageSelected(int position) {
			// Jumps only when idle, since during a scroll onPageScrolled already keeps the strip and scroll
			// position in step.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setScrollPosition(0f, position);
				scrollToTab(position, 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
			// Recorded so onPageSelected can tell an idle selection from one made during a scroll.
			scrollState = state;

			viewPager.getClass();
			tabStrip.getClass();
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

	}
}
