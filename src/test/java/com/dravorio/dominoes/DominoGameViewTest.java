package com.dravorio.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import b0.TileUtils;

import f5.ItemClickListener;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ud.GameCallback;
import ud.Tile;

/** The table view: dealing a hand, the opening by taps, the own move when the turn comes back. */
@RunWith(RobolectricTestRunner.class)
public class DominoGameViewTest {
    private DominoGameView view;
    private final ArrayList<int[]> plays = new ArrayList<>();
    private final ArrayList<DominoGameView.CardEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new DominoGameView(activity, null);
        GameActions owner = new GameActions() {
            @Override
            public void play(Tile tile, int zone, boolean flag) {
                plays.add(new int[]{tile.code, zone});
            }

            @Override
            public void onCardEvent(DominoGameView.CardEvent event) {
                events.add(event);
            }
        };
        view.setGameListener(new GameCallback(owner));
        view.setCardListener(new ItemClickListener(owner));
        view.layout(0, 0, 1080, 1920);
    }

    private GameState state(GameState.MessageType type, int[] hand) {
        GameState s = new GameState();
        s.type = type;
        s.mode = 2;
        s.reset = true;
        s.turn = 0;
        s.turnState = 1;
        s.hands = new int[][]{hand, null, null, null};
        return s;
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void dealsTheHandAndOpensWithTheHighestDoubleByTwoTaps() {
        int[] hand = {TileUtils.code(1, 2), TileUtils.code(3, 3), TileUtils.code(0, 5), TileUtils.code(5, 5),
                TileUtils.code(2, 6), TileUtils.code(4, 1), TileUtils.code(0, 0)};
        view.setState(state(GameState.MessageType.INIT, hand));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(7, events.size());

        // tap along the own hand (bottom strip) until a lit tile is selected and then played
        float y = 1920 - 45;
        for (int x = 0; x < 1080 && plays.isEmpty(); x += 8) {
            tap(x, y);
            tap(x, y);
        }
        assertEquals(1, plays.size());
        assertEquals(TileUtils.code(5, 5), plays.get(0)[0]);
        assertEquals(0, plays.get(0)[1]);
    }

    @Test
    public void onItsTurnTheOwnSeatPlaysOnlyMatchingTiles() {
        int[] hand = {TileUtils.code(1, 2), TileUtils.code(6, 3), TileUtils.code(0, 4)};
        GameState back = state(GameState.MessageType.RECONNECT, hand);
        back.board = new int[][]{{TileUtils.code(6, 6), -1, 0}};
        back.counts = new int[]{3, 0, 6, 0};
        back.poolSize = 13;
        view.setState(back);
        view.autoPlay();
        assertEquals(1, plays.size());
        assertEquals(TileUtils.code(6, 3), plays.get(0)[0]);
        assertTrue(plays.get(0)[1] == 0 || plays.get(0)[1] == 1);

        // with nothing matching the board, no move is made for the player
        plays.clear();
        GameState stuck = state(GameState.MessageType.RECONNECT, new int[]{TileUtils.code(1, 2)});
        stuck.board = back.board;
        stuck.counts = back.counts;
        stuck.poolSize = 13;
        view.setState(stuck);
        view.autoPlay();
        assertTrue(plays.isEmpty());
    }

    @Test
    public void anOpponentsPlayOpensTheBoardToTheOwnTiles() {
        int[] hand = {TileUtils.code(1, 2), TileUtils.code(0, 4)};
        GameState back = state(GameState.MessageType.RECONNECT, hand);
        back.board = new int[][]{{TileUtils.code(6, 6), -1, 0}};
        back.counts = new int[]{2, 0, 6, 0};
        back.poolSize = 13;
        back.turn = 2;
        back.turnState = 0;
        view.setState(back);
        view.autoPlay();
        assertTrue(plays.isEmpty());

        // seat 2 sets 6-1 on the right end; the own turn comes back
        GameState drop = state(GameState.MessageType.DROP_DRAW, hand);
        drop.deck = 1;
        drop.board = back.board;
        drop.counts = back.counts;
        drop.poolSize = 13;
        drop.player = 2;
        drop.played = new int[]{TileUtils.code(6, 1), -1, 0};
        view.setState(drop);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.contains(DominoGameView.CardEvent.PLAY_CARD));
        view.autoPlay();
        assertEquals(1, plays.size());
        assertEquals(TileUtils.code(1, 2), plays.get(0)[0]);
        assertEquals(0, plays.get(0)[1]);
    }

    @Test
    public void aTileTheOwnSeatDrawsCanBePlayed() {
        GameState back = state(GameState.MessageType.RECONNECT, new int[]{TileUtils.code(1, 2)});
        back.board = new int[][]{{TileUtils.code(6, 6), -1, 0}};
        back.counts = new int[]{1, 0, 6, 0};
        back.poolSize = 13;
        view.setState(back);

        // seat 0 draws 6-3 (deck mode 0: the drawn tile ends the own hand)
        GameState draw = state(GameState.MessageType.DRAW, new int[]{TileUtils.code(1, 2), TileUtils.code(6, 3)});
        draw.board = back.board;
        draw.counts = new int[]{2, 0, 6, 0};
        draw.poolSize = 12;
        draw.drawCount = 1;
        view.setState(draw);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.autoPlay();
        assertEquals(1, plays.size());
        assertEquals(TileUtils.code(6, 3), plays.get(0)[0]);
    }
}
