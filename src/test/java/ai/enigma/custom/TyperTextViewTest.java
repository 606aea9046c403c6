package ai.enigma.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

import ai.enigma.TextAnimationListener;

/** The animated text views: typing shows the text in steps, the effects replace it; each tells its listener once done. */
public class TyperTextViewTest extends ServerTestCase {

    @Test
    public void typingShowsTheWholeTextThenTellsTheListener() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TyperTextView view = new TyperTextView(a, null);
        AtomicInteger ended = new AtomicInteger();
        view.setCompletionListener((TextAnimationListener) v -> ended.incrementAndGet());
        view.animateText("Turtle soup");
        shadowOf(Looper.getMainLooper()).idle();
        // two characters a step, the first at once
        assertEquals("Tu", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("Turtle soup", view.getText().toString());
        assertEquals(1, ended.get());
    }

    @Test
    public void anEffectViewReplacesTheTextAndTellsTheListener() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        EvaporateTextView view = new EvaporateTextView(a, null);
        AtomicInteger ended = new AtomicInteger();
        view.setCompletionListener((TextAnimationListener) v -> ended.incrementAndGet());
        view.animateText("Riddle");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("Riddle", view.getText().toString());
        assertEquals(1, ended.get());
    }
}
