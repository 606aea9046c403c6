package common.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import com.velbetro.sayhi.profile.ImageViewActivity;
import com.velbetro.sayhi.profile.ImageViewActivity2Test;

import app.request.TestAccounts;
import common.utils.AppUtils;
import common.utils.RedeemActivity;
import common.utils.RedeemHistoryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Widgets the screens use: the sliding tabs follow their pager both ways, the badge shows a count
 * (a dot when there are many, nothing for none), and the themed alert carries title, message and
 * answers its buttons; the chat picture's bubble, the home screen's reveal, the viewer's double-tap zoom
 * and pull-to-refresh.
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A canvas that records the last path and circle drawn on it. */
    private static final class Recorder extends Canvas {
        Paint pathPaint;
        float radius = -1;

        Recorder() {
            super(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            pathPaint = new Paint(paint);
        }

        @Override
        public void drawCircle(float cx, float cy, float r, Paint paint) {
            radius = r;
        }
    }

    @Test
    public void chatPictureIsDrawnInABubbleAndDarkensWhenPressed() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // as ChatCursorAdapter binds a sent picture
        final View row = LayoutInflater.from(a).inflate(R.layout.sub_chat_view_pic_me, null);
        final BubbleImageView bubble = row.findViewById(android.R.id.text1);
        bubble.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        bubble.layout(0, 0, 100, 100);
        Recorder c = new Recorder();
        bubble.draw(c);
        assertTrue(c.pathPaint.getShader() instanceof android.graphics.BitmapShader);
        assertNull(c.pathPaint.getColorFilter());
        bubble.setPressed(true);
        c = new Recorder();
        bubble.draw(c);
        assertTrue(c.pathPaint.getColorFilter() != null);
    }

    @Test
    public void revealGrowsACircleThenEnds() {
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final View home = LayoutInflater.from(a).inflate(R.layout.main_new, null);
        final RevealColorView reveal = home.findViewById(R.id.reveal_color_view);
        reveal.layout(0, 0, 400, 800);
        reveal.startReveal(100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Recorder c = new Recorder();
        reveal.draw(c);
        final float early = c.radius;
        assertTrue(early > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        c = new Recorder();
        reveal.draw(c);
        assertTrue(c.radius > early);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        c = new Recorder();
        reveal.draw(c);
        assertEquals(-1f, c.radius, 0f);
    }

    @Test
    @Config(shadows = ImageViewActivity2Test.RealZoomButtons.class)
    public void doubleTapZoomsThePictureInAndOut() throws Exception {
        final File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tap-picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).setData(Uri.fromFile(picture)))
                .setup().get();
        final ImageViewTouchBase image = viewer.findViewById(android.R.id.icon);
        waitFor(() -> viewer.findViewById(android.R.id.icon1).getVisibility() == View.GONE);
        final android.graphics.Matrix before = new android.graphics.Matrix(image.getImageMatrix());
        doubleTap(viewer);
        assertTrue(image.getScale() > 1f);
        assertTrue(!before.equals(image.getImageMatrix()));
        doubleTap(viewer);
        assertEquals(1f, image.getScale(), 0.01f);
        // a single tap hides the bars; a double tap on the bare picture still zooms
        tap(viewer, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, viewer.findViewById(android.R.id.primary).getVisibility());
        doubleTap(viewer);
        assertTrue(image.getScale() > 1f);
    }

    /** A tap as the window hands it to the screen. */
    private static void tap(android.app.Activity a, long t) {
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    private static void doubleTap(android.app.Activity a) {
        final long t = SystemClock.uptimeMillis();
        tap(a, t);
        tap(a, t + 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pullToRefreshReloadsTheRedeemHistory() throws Exception {
        TestAccounts.signUp("Puller", 52.52, 13.40);
        final Intent history = new Intent(RuntimeEnvironment.getApplication(), RedeemHistoryActivity.class)
                .putExtra("chrl.dt", "201905");
        final RedeemHistoryActivity h = Robolectric.buildActivity(RedeemHistoryActivity.class, history).setup().get();
        final SwipeRefreshLayout pull = h.findViewById(R.id.progressbar);
        final RecyclerView past = h.findViewById(R.id.list);
        waitFor(() -> !pull.isRefreshing());
        assertEquals(0, past.getAdapter().getItemCount());

        // a reward redeemed meanwhile
        final RedeemActivity r = Robolectric.buildActivity(RedeemActivity.class,
                new Intent(history).setClass(RuntimeEnvironment.getApplication(), RedeemActivity.class)).setup().get();
        final RecyclerView rewards = r.findViewById(R.id.list);
        waitFor(() -> rewards.getAdapter().getItemCount() > 0);
        rewards.measure(0, 0);
        rewards.layout(0, 0, 1080, 1920);
        rewards.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final TextView msg = r.findViewById(R.id.tv_msg);
        waitFor(() -> msg.getText().toString().equals(r.getString(R.string.redeem_redeemed_most_recently)));

        // the user pulls the list down
        final long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 620; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 620, 0));
        assertTrue(pull.isRefreshing());
        // the spinner calls the screen's listener when its return animation ends on a drawn frame, which
        // Robolectric does not draw: end it as the frame would
        final java.lang.reflect.Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        final java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(pull));
        waitFor(() -> past.getAdapter().getItemCount() > 0);
        assertEquals(1, past.getAdapter().getItemCount());
    }

    @Test
    public void tutorialMapPagePlaysThroughToItsHint() {
        final org.robolectric.android.controller.ActivityController<com.velbetro.sayhi.tutor.TutorActivity> c =
                Robolectric.buildActivity(com.velbetro.sayhi.tutor.TutorActivity.class).setup();
        final android.widget.TextSwitcher hint = c.get().findViewById(R.id.tv_map_hint);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        // menu fade-in, the menu's own animation (played on drawn frames), map, red and blue dots, then the hint
        final View menu = c.get().findViewById(R.id.menu_view);
        final Canvas frame = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 400 && ((TextView) hint.getCurrentView()).getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            menu.draw(frame);
        }
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.iv_map_bkg).getVisibility());
        assertEquals(c.get().getString(R.string.tutor_hint_map),
                ((TextView) hint.getCurrentView()).getText().toString());
        c.pause().stop().destroy();
    }
}
