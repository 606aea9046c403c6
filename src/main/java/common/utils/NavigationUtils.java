package common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.velbetro.sayhi.ChatrouletteNew;

import callback.ResultCallback;

/**
 * Leaving screens: back and up with the closing slide, home, and the swipe from a screen edge
 * that closes a screen.
 */
public final class NavigationUtils {

    /** Edges a swipe may start from, as the callers pass them. */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    private NavigationUtils() {
    }

    /** Finishes the screen with the closing slide. */
    public static void goBack(Activity a) {
        Navigator.finishWithTransition(a, false);
    }

    public static void navigateBack(Activity a) {
        goBack(a);
    }

    public static void navigateUp(Activity a) {
        goBack(a);
    }

    public static void finishActivity(Activity a) {
        goBack(a);
    }

    public static void closeActivity(Activity a) {
        goBack(a);
    }

    public static void close(Activity a) {
        goBack(a);
    }

    public static void finishWithTransition(Activity a) {
        goBack(a);
    }

    /** Back to the home screen, above which the back stack is cleared. */
    public static void goHome(Activity a) {
        final Intent i = new Intent(a, ChatrouletteNew.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        a.startActivity(i);
        Navigator.finishWithTransition(a, false);
    }

    /**
     * Lets a fling away from the given edge (EDGE_LEFT, EDGE_RIGHT) close the screen. The listener
     * argument is accepted for the callers that pass one; nothing is reported to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupWindow(final Activity a, Object listener, final int edge) {
        final View root = a.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        final int edgeWidth = AppUtils.dpToPx(a, 24);
        final GestureDetector detector = new GestureDetector(a, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || Math.abs(vx) < Math.abs(vy) * 2) {
                    return false;
                }
                final boolean fromLeft = (edge & EDGE_LEFT) != 0 && e1.getX() < edgeWidth && vx > 0;
                final boolean fromRight = (edge & EDGE_RIGHT) != 0 && e1.getX() > root.getWidth() - edgeWidth && vx < 0;
                if (fromLeft || fromRight) {
                    goBack(a);
                    return true;
                }
                return false;
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final boolean handled = detector.onTouchEvent(event);
                return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
        });
    }

    /**
     * The edge swipe as setupWindow, and the back button goes to the listener (code 0) instead of
     * closing the screen.
     */
    public static void registerBackHandler(ComponentActivity a, final ResultCallback listener, int edge) {
        setupWindow(a, listener, edge);
        a.getOnBackPressedDispatcher().addCallback(a, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                listener.onUpdate(0, null);
            }
        });
    }

    public static void applyTransition(Activity a, Object listener, int edge) {
        setupWindow(a, listener, edge);
    }

    public static void checkPermission(Activity a, Object listener, int edge) {
        setupWindow(a, listener, edge);
    }

    public static void post(Activity a, Object listener, int edge) {
        setupWindow(a, listener, edge);
    }

    public static void runWithCallback(Activity a, Object listener, int edge) {
        setupWindow(a, listener, edge);
    }
}
