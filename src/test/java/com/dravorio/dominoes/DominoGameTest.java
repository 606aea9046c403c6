package com.dravorio.dominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import b0.TileUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ud.Tile;
import ud.TileAnimation;

/** The board rules: the codes, where a tile may go, what the ends count, the spinner. */
@RunWith(RobolectricTestRunner.class)
public class DominoGameTest {
    private final Rect area = new Rect(0, 0, 1000, 800);

    private static Tile t(int a, int b) {
        return TileUtils.tile(TileUtils.code(a, b));
    }

    @Test
    public void codesCoverTheDoubleSixSet() {
        assertEquals(0, TileUtils.tile(0).first);
        assertEquals(6, TileUtils.tile(6).second);
        Tile oneOne = TileUtils.tile(7);
        assertEquals(1, oneOne.first);
        assertEquals(1, oneOne.second);
        Tile sixSix = TileUtils.tile(27);
        assertTrue(sixSix.isDouble());
        assertEquals(6, sixSix.first);
        for (int code = 0; code < 28; code++) {
            Tile tile = TileUtils.tile(code);
            assertEquals(code, TileUtils.code(tile.second, tile.first));
        }
        assertTrue(TileUtils.tile(-1).isHidden());
        assertFalse(TileUtils.same(TileUtils.tile(-1), TileUtils.tile(-1)));
    }

    @Test
    public void allFivesCountsTheOpenEndsAndOpensTheSpinner() {
        DominoGame game = new DominoGame();
        game.reset(true);
        assertTrue(game.canDraw());
        ArrayList<DominoGame.Target> opening = game.findTargets(t(5, 5), area);
        assertEquals(1, opening.size());
        assertEquals(10, opening.get(0).value);

        game.place(0, t(5, 5));
        assertFalse(game.canDraw());
        assertFalse(game.isPlayable(t(1, 2)));
        // 5-3 fits either side of the spinner: 5+5 (spinner's open side) + 3
        ArrayList<DominoGame.Target> targets = game.findTargets(t(3, 5), area);
        assertEquals(2, targets.size());
        assertEquals(13, targets.get(0).value);
        assertTrue(targets.get(0).flag);
        game.place(0, t(5, 3));
        assertEquals(13, game.count());
        // up and down stay shut until both sides of the spinner are taken
        assertEquals(1, game.findTargets(t(5, 0), area).size());
        game.place(1, t(5, 0));
        assertEquals(3, game.count());
        ArrayList<DominoGame.Target> spinner = game.findTargets(t(5, 2), area);
        assertEquals(2, spinner.size());
        assertEquals(2, spinner.get(0).zone);
        assertEquals(5, spinner.get(0).value);
        // a double at an end counts both halves
        DominoGame.Target onThree = game.findTargets(t(3, 3), area).get(0);
        assertEquals(6, onThree.value);

        // the board lays each tile with its matching halves together, inside the area
        ArrayList<TileAnimation> laid = game.poolTiles(area);
        assertEquals(3, laid.size());
        for (TileAnimation anim : laid) {
            assertTrue(area.contains(anim.bounds));
        }
        TileAnimation right = laid.get(1);
        assertEquals(5, right.tile.first);
        assertEquals(3, right.tile.second);
        assertTrue(right.bounds.left >= laid.get(0).bounds.right);
    }

    @Test
    public void drawGameHasTwoEndsAndBoardsCompareInOrder() {
        DominoGame game = new DominoGame();
        game.reset(false);
        assertFalse(game.showValues());
        game.place(0, t(4, 4));
        game.place(0, t(4, 1));
        game.place(1, t(4, 6));
        assertTrue(game.findTargets(t(4, 2), area).isEmpty());
        assertEquals(2, game.findTargets(t(1, 6), area).size());

        int[][] board = {{TileUtils.code(4, 4), -1, 0}, {TileUtils.code(4, 1), -1, 0}, {TileUtils.code(4, 6), -1, 1}};
        assertTrue(game.sameState(board, false));
        assertFalse(game.sameState(board, true));
        board[2][2] = 0;
        assertFalse(game.sameState(board, false));
    }
}
