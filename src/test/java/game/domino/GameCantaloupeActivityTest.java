package game.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cantaloupe web game: its page's alerts, the game-over dialog and its ad gate. */
public class GameCantaloupeActivityTest extends ServerTestCase {

    private boolean[] done = new boolean[2];

    private JsResult result() {
        // done[0]: the page got its answer; done[1]: the answer was yes
        return new JsResult(r -> {
            done[0] = true;
            done[1] = r.getResult();
        });
    }

    private static String label(AlertDialog d, int action) {
        return ((TextView) ((ViewGroup) d.findViewById(action)).getChildAt(0)).getText().toString();
    }

    @Test
    public void gameOverGoesOnOnlyForVipOrAfterAPaidAd() throws Exception {
        GameCantaloupeActivity game = Robolectric.buildActivity(GameCantaloupeActivity.class).setup().get();
        WebView web = game.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("games/1/index.html"));
        // the served page's game over is its confirm(), which the dialog below answers
        assertTrue(MiniGameActivityTest.page(shadowOf(web).getLastLoadedUrl()).contains("confirm("));
        JsResult result = result();

        AppPrefs.setVip(game, false);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "120", result);
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        // the score and the three actions, each with its word
        assertEquals("120", ((TextView) over.findViewById(R.id.score)).getText().toString());
        assertEquals("Watch an ad to go on", label(over, R.id.seeAdLL));
        assertEquals("Play again", label(over, R.id.replayLL));
        assertEquals("Share", label(over, R.id.shareLL));
        over.findViewById(R.id.seeAdLL).performClick();
        // no ad network: the ad pays nothing, so the game does not go on
        assertTrue(over.isShowing());
        assertFalse(done[1]);

        AppPrefs.setVip(game, true);
        over.findViewById(R.id.seeAdLL).performClick();
        assertFalse(over.isShowing());
        assertTrue(done[1]);
    }

    @Test
    public void replayStartsOverAndTheBestScoreIsKept() {
        GameCantaloupeActivity game = Robolectric.buildActivity(GameCantaloupeActivity.class).setup().get();
        WebView web = game.findViewById(R.id.web_view);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "Score 120", result());
        JsResult last = result();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "Score 80", last);
        assertEquals(120, GameCantaloupeActivity.getGameHelper(game).getBestScore());
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        over.findViewById(R.id.replayLL).performClick();
        assertFalse(over.isShowing());
        // the page's confirm() answers no
        assertTrue(shadowOf(last).wasCancelled());
    }

    @Test
    public void alertsShareOrShowTheirText() {
        GameCantaloupeActivity game = Robolectric.buildActivity(GameCantaloupeActivity.class).setup().get();
        WebView web = game.findViewById(R.id.web_view);
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "s,1", result());
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(done[0]);
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "well done", result());
        assertEquals("well done", ShadowToast.getTextOfLatestToast());
    }
}
