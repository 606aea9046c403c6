package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Screens on SwipeActionBarActivity close on a drag from the edge past a third of the width; in a
 * right-to-left layout from the right edge leftwards.
 */
public class SwipeBackTest extends ServerTestCase {

    public static class Screen extends SwipeActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.HomeTheme);
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

    private static void drag(Activity a, float fromX, float toX) {
        final View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        final long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 400, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    @Test
    public void edgeDragFinishesAndShortOrInnerDragDoesNot() {
        final Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        // the window is see-through for the drag; the screen's content keeps the theme's background
        final View content = ((ViewGroup) ((ViewGroup) a.getWindow().getDecorView()).getChildAt(0)).getChildAt(0);
        assertEquals(PixelFormat.OPAQUE, content.getBackground().getOpacity());
        drag(a, 200, 400);
        assertFalse(a.isFinishing());
        drag(a, 2, 100);
        assertFalse(a.isFinishing());
        drag(a, 2, 300);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rightToLeftClosesFromTheRightEdge() {
        // an app that declares right-to-left support (android:supportsRtl), in a right-to-left locale
        org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().flags
                |= android.content.pm.ApplicationInfo.FLAG_SUPPORTS_RTL;
        org.robolectric.RuntimeEnvironment.setQualifiers("ar-ldrtl");
        final Screen a = Robolectric.buildActivity(Screen.class).setup().get();
        drag(a, 2, 300);
        assertFalse(a.isFinishing());
        drag(a, 478, 180);
        assertTrue(a.isFinishing());
    }
}
