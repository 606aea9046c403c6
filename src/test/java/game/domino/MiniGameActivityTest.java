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

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The web mini-games: launching one, its page from the server, leaving, the game-over dialog. */
public class MiniGameActivityTest extends ServerTestCase {

    @Test
    public void launchOpensTheGamesPageFromTheServer() throws Exception {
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
        // the served page reports its game over to the app, which keeps the best score
        assertTrue(page(url).contains("sayhi.onGameOver("));
        Object bridge = shadowOf(web).getJavascriptInterface("sayhi");
        Method over = bridge.getClass().getMethod("onGameOver", String.class);
        over.setAccessible(true);
        over.invoke(bridge, "42");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, game.getSharedPreferences("minigames", 0).getInt("jump", 0));

        MiniGameActivity.launchGame(host, "1", null, null);
        assertEquals(GameCantaloupeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page at url, as the web view would get it; it must be one. */
    static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
