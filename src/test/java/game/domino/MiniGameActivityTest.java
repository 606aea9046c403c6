package game.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The web mini-games: launching one, its page from the server, leaving, the game-over dialog. */
public class MiniGameActivityTest extends ServerTestCase {

    @Test
    public void launchOpensTheGamesPageFromTheServer() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MiniGameActivity.launchGame(host, "jump", "x", null);
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(MiniGameActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("jump", sent.getStringExtra("chrl.dt"));

        MiniGameActivity game = Robolectric.buildActivity(MiniGameActivity.class, sent).setup().get();
        WebView web = game.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SERVER));
        assertTrue(url.endsWith("games/jump/index.html"));

        MiniGameActivity.launchGame(host, "1", null, null);
        assertEquals(GameCantaloupeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fillglassAsksBeforeLeaving() {
        Intent intent = new Intent().putExtra("chrl.dt", "fillglass");
        MiniGameActivity game = Robolectric.buildActivity(MiniGameActivity.class, intent).setup().get();
        game.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(game.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}
