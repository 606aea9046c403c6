package common.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import common.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Widgets the screens use: the sliding tabs follow their pager both ways, the badge shows a count
 * (a dot when there are many, nothing for none), and the themed alert carries title, message and
 * answers its buttons.
 */
public class WidgetsTest extends ServerTestCase {

    private static final String[] TITLES = {"Nearby", "Chats", "Me"};

    @Test
    public void slidingTabsFollowThePager() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ViewPager pager = new ViewPager(a);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final View v = new View(a);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        final SlidingTabLayout tabs = new SlidingTabLayout(a, null);
        final LinearLayout root = new LinearLayout(a);
        root.addView(tabs);
        root.addView(pager);
        a.setContentView(root);
        tabs.setViewPager(pager);
        assertEquals("Chats", ((TextView) tabs.getTabView(1)).getText().toString());
        tabs.getTabView(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void badgeShowsTheCountADotOrNothing() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertNull(BadgeDrawable.create(a, 0));
        final BadgeDrawable many = BadgeDrawable.create(a, 51);
        assertEquals(AppUtils.dpToPx(a, 12), many.getIntrinsicWidth());
        final BadgeDrawable five = BadgeDrawable.create(a, 5);
        assertTrue(five.getIntrinsicWidth() > AppUtils.dpToPx(a, 13));
    }

    @Test
    public void themedAlertCarriesTitleMessageAndButtons() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final int[] answered = {0};
        final CustomAlertBuilder b = new CustomAlertBuilder(a, 1, false);
        b.setTitle(R.string.title_not_enough_points);
        b.setMessage("Buy some?");
        b.setPositiveButton(R.string.yes, (d, which) -> answered[0] = which);
        final AlertDialog shown = b.show();
        assertEquals(a.getString(R.string.title_not_enough_points),
                ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("Buy some?", ((TextView) shown.findViewById(R.id.message)).getText().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlertDialog.BUTTON_POSITIVE, answered[0]);
    }
}
