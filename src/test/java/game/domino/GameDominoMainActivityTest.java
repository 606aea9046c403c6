package game.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.dravorio.dominoes.DominoController;
import com.ui.GameUi;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IRtcCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServerTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import gamedata.DominoPrefs;
import rtc.IRtcService;

/** The dominoes lobby and table against the game server stand-in: bets, coins, a match and leaving it. */
public class GameDominoMainActivityTest extends ServerTestCase {
    private static int users;
    private ActivityController<GameDominoMainActivity> controller;
    private GameDominoMainActivity game;

    @Before
    public void openLobby() throws InterruptedException {
        // a new player each test: the server gives 10000 coins to start with
        AppPrefs.saveAccount("dom" + System.nanoTime() + "_" + (users++), RuntimeEnvironment.getApplication(), "", "", "");
        controller = Robolectric.buildActivity(GameDominoMainActivity.class).setup();
        game = controller.get();
        waitFor(() -> "10000".equals(text(R.id.tv_coins)));
    }

    @After
    public void closeGame() throws InterruptedException {
        controller.pause().stop().destroy();
        drain(600);
        AppPrefs.clearOnLogout(RuntimeEnvironment.getApplication());
        DominoPrefs.user = null;
        DominoPrefs.coins = 0;
        DominoPrefs.coinsTs = 0;
        DominoPrefs.users.clear();
        GameDominoMainActivity.PLAYER_CACHE.clear();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** An icon-only control shows its picture. */
    private static void showsIcon(View root, int id) {
        assertNotNull(((ImageView) root.findViewById(id)).getDrawable());
    }

    private boolean atTable() {
        return game.findViewById(R.id.domino_view_container).getVisibility() == View.VISIBLE;
    }

    @Test
    public void betStaysWithinTheBetsAndIsKept() {
        game.findViewById(R.id.iv_reduce).performClick();
        assertEquals("500", text(R.id.tv_bets));
        game.findViewById(R.id.iv_add).performClick();
        game.findViewById(R.id.iv_add).performClick();
        assertEquals("10000", text(R.id.tv_bets));
        assertEquals(2, DominoPrefs.getBetIndex(game));
        for (int i = 0; i < 8; i++) {
            game.findViewById(R.id.iv_add).performClick();
        }
        assertEquals("10.0M", text(R.id.tv_bets));
        assertEquals(7, DominoPrefs.getBetIndex(game));
    }

    @Test
    public void theLobbyIconsShowAndTheLuckyOneOpensTheDailyRewardWithItsClose() {
        for (int id : new int[] {R.id.iv_add_coin, R.id.iv_settings, R.id.iv_lucky, R.id.domino_question}) {
            showsIcon(game.findViewById(R.id.game_launch_view), id);
        }
        game.findViewById(R.id.iv_lucky).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        showsIcon(reward.getWindow().getDecorView(), R.id.iv_close);
        reward.findViewById(R.id.iv_close).performClick();
        assertFalse(reward.isShowing());
    }

    @Test
    public void startWithoutTheCoinsOfTheBetOffersTheShop() {
        for (int i = 0; i < 3; i++) {
            game.findViewById(R.id.iv_add).performClick();
        }
        assertEquals("50.0K", text(R.id.tv_bets));

        game.findViewById(R.id.bt_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        showsIcon(dialog.getWindow().getDecorView(), R.id.closeiv);
        assertFalse(atTable());
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(GameBuyCoinsActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMatchSeatsThePlayerAndQuittingLosesTheBet() throws InterruptedException {
        game.findViewById(R.id.bt_start).performClick();
        waitFor(this::atTable);
        assertEquals(game.getString(R.string.drew_game_title), text(R.id.game_title));
        showsIcon(game.getWindow().getDecorView(), R.id.bt_game_set);

        game.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // the game dialog: its close icon, and no other dialog's views in it
        showsIcon(ask.getWindow().getDecorView(), R.id.closeiv);
        assertNull(ask.findViewById(R.id.score));
        ask.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> !atTable());

        // the table is gone: the server's account shows the bet lost
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(GameDominoMainActivity.class).setup();
        game = controller.get();
        waitFor(() -> "9500".equals(text(R.id.tv_coins)));
    }

    @Test
    public void takingASeatWhileTheGameServerIsUnreachableFailsTheJoin() throws InterruptedException {
        DominoController table = DominoController.create(game.getApplication(), game, "wss://game.example/connect/EU");
        final String server = System.getProperty("sayhi.server");
        // nothing listens on port 1: the request gets no reply
        System.setProperty("sayhi.server", "http://127.0.0.1:1/");
        try {
            table.startGame("1", 2, false);
            waitFor(() -> !table.isBusy());
        } finally {
            System.setProperty("sayhi.server", server);
        }
        assertEquals(DominoController.GameState.GAME_JOIN_FAIL, table.getGameState().getValue());
    }

    /** The voice plug-in's service in this process: whether the lobby took it, what it was told of the speaker. */
    private static final class Rtc extends Binder implements IRtcService {
        final List<Boolean> speaker = new ArrayList<>();
        boolean taken;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            taken = "rtc.IRtcService".equals(descriptor);
            return taken ? this : null;
        }

        @Override public IBinder asBinder() { return this; }
        @Override public void requestPermission(IRtcCallback callback) { }
        @Override public void connect(Bundle params, IRtcCallback callback) { }
        @Override public void disconnect() { }
        @Override public void start() { }
        @Override public void stop() { }
        @Override public void onDestroy() { }
        @Override public void setMicEnabled(boolean enabled) { }
        @Override public void setSpeakerEnabled(boolean enabled) { speaker.add(enabled); }
    }

    /** How many times the lobby bound the voice plug-in's service. */
    private static long rtcBinds() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> "com.renlevik.plugin.moxi.rtc".equals(i.getAction())).count();
    }

    @Test
    public void mutingTheOpponentTurnsTheSpeakerOffAndUnmutingOn() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the lobby opened before has bound the service (and got none) before it is given one
        waitFor(() -> rtcBinds() > 0);
        Rtc rtc = new Rtc();
        ComponentName name = new ComponentName("com.renlevik.plugin.moxi", "com.renlevik.plugin.moxi.RTCService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.renlevik.plugin.moxi.rtc").setComponent(name), name, rtc);
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(GameDominoMainActivity.class).setup();
        game = controller.get();
        waitFor(() -> rtc.taken);

        GameUi.setMuted(game, "opp", true);
        game.updateMute("opp");
        GameUi.setMuted(game, "opp", false);
        game.updateMute("opp");
        assertEquals(List.of(false, true), rtc.speaker);
    }

    @Test
    public void closingTheLobbyUnbindsTheVoiceServiceThatGaveNoBinder() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> rtcBinds() > 0);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // a lobby for closeGame to close
        controller = Robolectric.buildActivity(GameDominoMainActivity.class).setup();
    }

    /** The colour of a mode tile's placeholder picture. */
    private static int tile(View v) {
        return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theModeTilesReadAndShowWhichIsChosen() {
        final View two = game.findViewById(R.id.bt_two_player), four = game.findViewById(R.id.bt_four_player);
        assertNotEquals(tile(two), tile(four));
        for (View v : new View[] {two, four}) {
            assertTrue(ColorUtils.calculateContrast(((TextView) v).getCurrentTextColor(), tile(v)) > 3);
        }
    }
}
