/*
 * Keeps the tab indicator color matched to the ViewPager2: it blends between two colors during a
 * swipe and jumps to one of them when a page is selected.
 */
package com.dorraro.voice;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

final class TabColorChangeListener extends ViewPager2.OnPageChangeCallback {
    final TabLayout layout;

    TabColorChangeListener(TabLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // From page 0 the ratio follows positionOffset, so halfway to page 1 gives 0.5. From any
        // later position the ratio is positionOffset + 1, so page 1 at rest gives 1 and shows the
        // second color.
        int color = ColorUtils.blendARGB(-16745729, -15269956, position != 0 ? positionOffset + 1.0F : positionOffset);
        this.layout.setSelectedTabIndicatorColor(color);
    }

    @Override
    public void onPageSelected(int position) {
        if(position == 0) {
            this.layout.setSelectedTabIndicatorColor(-16745729);
            return;
        }

        this.layout.setSelectedTabIndicatorColor(-15269956);
    }
}
