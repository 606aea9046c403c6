package ai.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ui.FullScreenFragment;

/**
 * The riddle game: the list, a riddle's title and story told with their effects, wrong guesses
 * answered with hints (then a plain no), a right one leading to the truth, and back to the list.
 */
public class TurtleSoupActivityTest extends ServerTestCase {
    private ActivityController<TurtleSoupActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private TurtleSoupActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(TurtleSoupActivity.class).setup();
        final TurtleSoupActivity game = controller.get();
        final ListView list = game.findViewById(android.R.id.list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return game;
    }

    private static Fragment page(TurtleSoupActivity game) {
        return game.getSupportFragmentManager().findFragmentById(android.R.id.primary);
    }

    private static String text(TurtleSoupActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Picks the dry jump and taps through its title and story, each told in full first. */
    private static void play(TurtleSoupActivity game) {
        final ListView list = game.findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1);
        final String[] told = {"The dry jump", EnigmaViewModel.of(game).getRiddle().story};
        for (int step = 0; step < 2; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            final FullScreenFragment full = (FullScreenFragment) page(game);
            assertFalse(game.getSupportActionBar().isShowing());
            assertTrue(full.isTold());
            assertEquals(told[step], full.getTextView().getText().toString());
            full.requireView().performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the picture came (Glide loads it off the main thread). */
    private static boolean loaded(TurtleSoupActivity game, int id) throws InterruptedException {
        final ImageView v = game.findViewById(id);
        for (int i = 0; i < 100 && v.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v.getDrawable() != null;
    }

    private static void guess(TurtleSoupActivity game, String g) {
        ((EditText) game.findViewById(R.id.edit_text)).setText(g);
        game.findViewById(R.id.btn_guess).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The page's bottom button ends before the show-picture button begins. */
    private static void besideTheShowButton(TurtleSoupActivity game, int id) {
        final View button = game.findViewById(id);
        final View show = game.findViewById(R.id.iv_show);
        final int[] b = new int[2];
        final int[] s = new int[2];
        button.getLocationInWindow(b);
        show.getLocationInWindow(s);
        assertTrue(button.getWidth() > 0 && b[0] + button.getWidth() <= s[0]);
    }

    @Test
    public void aRiddleIsPlayedToItsTruth() throws Exception {
        final TurtleSoupActivity game = open();
        assertEquals(3, ((ListView) game.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(game.getString(R.string.game_enigma), text(game, android.R.id.title));
        play(game);
        assertTrue(page(game) instanceof EnigmaPlayFragment);
        assertTrue(text(game, android.R.id.text1).startsWith("A man takes a run"));
        besideTheShowButton(game, R.id.btn_guess);
        assertTrue(loaded(game, R.id.iv_picture));
        assertTrue(loaded(game, R.id.iv_bkg));

        guess(game, "He wore a wetsuit");
        assertEquals("No. A hint: The lake was full of water.", text(game, R.id.text_reply));
        assertEquals("Wrong guesses: 1", text(game, android.R.id.message));
        game.findViewById(R.id.iv_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_image).getVisibility());
        assertTrue(loaded(game, R.id.iv_image));

        guess(game, "The lake was FROZEN solid");
        assertTrue(page(game) instanceof EnigmaResultFragment);
        assertEquals("Solved after 1 wrong guess", text(game, R.id.text_summary));
        assertEquals("It was the middle of winter and the lake was frozen: he landed on the ice.",
                text(game, R.id.text_truth));
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_show).getVisibility());
        besideTheShowButton(game, R.id.btn_list);

        game.findViewById(R.id.btn_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(game) instanceof EnigmaListFragment);
        assertEquals(game.getString(R.string.game_enigma), text(game, android.R.id.title));
        assertEquals(View.GONE, game.findViewById(android.R.id.message).getVisibility());
    }

    @Test
    public void onceTheHintsAreSpentAWrongGuessIsAPlainNo() throws Exception {
        final TurtleSoupActivity game = open();
        play(game);
        guess(game, "a trampoline");
        guess(game, "a bridge");
        guess(game, "a boat");
        assertEquals(game.getString(R.string.enigma_no), text(game, R.id.text_reply));
        assertEquals("Wrong guesses: 3", text(game, android.R.id.message));
        game.findViewById(R.id.icon_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(game) instanceof EnigmaListFragment);
    }
}
