package com.renlevik.mbti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.ServerTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The personality quiz: its strings load from the server, the answers give a type, a shared type shows at once. */
public class MainActivityTest extends ServerTestCase {

    // the intro's grid scrolls without end: frames run only when a test moves the clock
    @Before
    public void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void releaseFrames() {
        ShadowChoreographer.setPaused(false);
    }

    private static Fragment page(MainActivity screen) {
        // with frames held, a page switch waits in the fragment manager: run it
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Waits for the strings download to reach the screen. */
    private static void waitForStrings(MainActivity screen) throws InterruptedException {
        for (int i = 0; i < 200 && MainActivity.QuizViewModel.getInstance(screen).items.getValue() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void answeringAllQuestionsGivesTheType() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.renlevik.mbti")).setup();
        MainActivity screen = c.get();
        waitForStrings(screen);
        assertEquals(View.GONE, page(screen).requireView().findViewById(android.R.id.progress).getVisibility());

        page(screen).requireView().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment questions = page(screen);
        assertEquals(QuestionFragment.class, questions.getClass());
        TextView question = questions.requireView().findViewById(android.R.id.text1);
        assertEquals("You feel energised after a party.", question.getText().toString());
        // 1 agrees, 2 disagrees; the questions come as EI1 SN1 TF1 JP1 EI2 SN2 TF2 JP2
        String answers = "12121221";
        for (char a : answers.toCharArray()) {
            questions.requireView().findViewById(a == '1' ? android.R.id.button1 : android.R.id.button2).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Fragment result = page(screen);
        assertEquals(ResultFragment.class, result.getClass());
        // EI: agree twice -> E; SN: refuse twice -> N; TF: agree + refuse -> tie, T; JP: refuse + agree -> tie, J
        assertEquals("ENTJ", ((TextView) result.requireView().findViewById(android.R.id.text1)).getText().toString());
        assertEquals("The ENTJ type.", ((TextView) result.requireView().findViewById(android.R.id.text2)).getText().toString());

        // retry starts the questions over
        result.requireView().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QuestionFragment.class, page(screen).getClass());
        c.pause().stop().destroy();
    }

    @Test
    public void aSharedTypeShowsAtOnce() throws Exception {
        Intent shared = new Intent("com.renlevik.mbti").putExtra(Intent.EXTRA_TEXT, "INFP");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shared).setup();
        MainActivity screen = c.get();
        waitForStrings(screen);

        Fragment result = page(screen);
        assertEquals(ResultFragment.class, result.getClass());
        assertEquals("INFP", ((TextView) result.requireView().findViewById(android.R.id.text1)).getText().toString());
        assertEquals("The INFP type.", ((TextView) result.requireView().findViewById(android.R.id.text2)).getText().toString());
        c.pause().stop().destroy();
    }
}
