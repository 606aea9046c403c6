package core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.moxi_app.R;

import live.alohanow.MatchFlipActivity;
import match.MainThreadEvent;

/** The flip screen's pages around the selected one: the one left is reset and its call timer stopped, the selected one gets its gradient. */
public final class FlipUtils {

    private FlipUtils() {
    }

    public static void refresh(final MatchFlipActivity activity) {
        final ViewPager pager = activity.findViewById(R.id.vp);
        final MatchFlipActivity.MatchPagerAdapter pagerAdapter = (MatchFlipActivity.MatchPagerAdapter) pager.getAdapter();
        final int position = pager.getCurrentItem();
        final int[] page_views = pagerAdapter.getPageStats(position);
        // For position 0 this asks for key -1, which the SparseArray does not hold, so pre
        // is null.
        final ViewGroup pre = pagerAdapter.getPageView(position - 1);
        final ViewGroup current = pagerAdapter.getPageView(position);
        if (pre != null) {
            MainThreadEvent.applyLayout(activity, pre);
            final Chronometer chr = (Chronometer) pre.findViewById(R.id.audio_timer);
            chr.stop();
            chr.setVisibility(View.GONE);
        }

        if (current != null && page_views != null) {
            MainThreadEvent.applyGradient(activity, current, page_views[1], page_views[2]);
        }
    }
}
