/*
 * Keeps the VIP screen's hint text and pager indicator in step with a ViewPager. While the pager
 * scrolls, it shows the hint for the current page and moves the indicator. Selecting any page
 * except the first refreshes the VIP views.
 */
package com.velbetro.sayhi.vip;

import androidx.viewpager.widget.ViewPager;

import common.customview.PagerIndicatorWaterView;

class VipPageChangeListener implements ViewPager.OnPageChangeListener {

    final VIPActivity activity;
    final PagerIndicatorWaterView indicator;

    VipPageChangeListener(VIPActivity aActivity, PagerIndicatorWaterView aIndicator) {
        activity = aActivity;
        indicator = aIndicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final VIPActivity aActivity = activity;
        // The position indexes hintStringIds, so that array needs an entry for every page.
        aActivity.tutorSwitcher.setText(aActivity.getString(VIPActivity.hintStringIds[position]));
        // The offset is the fraction toward the next page. For example, position 1 with offset 0.5
        // places the indicator halfway between pages 1 and 2.
        indicator.setScroll(position, positionOffset);
    }

    @Override
    public void onPageSelected(int i) {
        if (i != 0) {
            VIPActivity.updateVipViews(activity, activity.contentView);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
