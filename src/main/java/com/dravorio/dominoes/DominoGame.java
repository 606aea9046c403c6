package com.dravorio.dominoes;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import ud.Tile;
import ud.TileAnimation;

/**
 * The board of one domino game and its rules: which tiles can be set where, what the open ends
 * count, and where each tile lies on screen. The first tile is the root; tiles are added at board
 * ends 0 (right) and 1 (left), and in the all-fives game also at 2 (up) and 3 (down) of a double
 * root (the spinner) once both its sides are taken. A double is laid crosswise.
 */
public class DominoGame {

    /** A place where a tile may be set, with what the open ends count once it is there. */
    public static class Target {
        public final RectF bounds = new RectF();
        public final Tile tile;
        public final int zone;
        /** The tile is turned round to match this end. */
        public final boolean flag;
        public final int value;

        Target(Tile tile, int zone, boolean flag, int value) {
            this.tile = tile;
            this.zone = zone;
            this.flag = flag;
            this.value = value;
        }
    }

    /** A tile on one of the four arms: its side that touches the board and its open side. */
    private static final class Placed {
        final Tile tile;
        final int inner;
        final int outer;

        Placed(Tile tile, int inner, int outer) {
            this.tile = tile;
            this.inner = inner;
            this.outer = outer;
        }
    }

    private boolean allFives = false;
    private Tile root = null;
    @SuppressWarnings("unchecked")
    private final ArrayList<Placed>[] arms = new ArrayList[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
    /** {code, end} of each tile in the order placed, to compare with the server's board. */
    private final ArrayList<int[]> history = new ArrayList<>();

    /** Empties the board; allFives picks the all-fives rules over the draw game. */
    public final void reset(boolean allFives) {
        this.allFives = allFives;
        root = null;
        for (ArrayList<Placed> arm : arms) {
            arm.clear();
        }
        history.clear();
    }

    /** The end counts are shown on the targets only in the all-fives game. */
    public final boolean showValues() {
        return allFives;
    }

    /** True before the first tile, when the opening double is to be set (drawn from the hand). */
    public final boolean canDraw() {
        return root == null;
    }

    public final boolean isPlayable(Tile tile) {
        if (tile == null || tile.isHidden()) {
            return false;
        }
        if (root == null) {
            return true;
        }
        for (int zone = 0; zone < 4; zone++) {
            if (isOpen(zone) && (tile.first == openValue(zone) || tile.second == openValue(zone))) {
                return true;
            }
        }
        return false;
    }

    /** Sets tile at board end zone (any end for the first tile); the server has checked the move. */
    public final void place(int zone, Tile tile) {
        history.add(new int[]{tile.code, zone});
        if (root == null) {
            root = tile;
            return;
        }
        int end = openValue(zone);
        if (tile.first == end) {
            arms[zone].add(new Placed(tile, tile.first, tile.second));
        } else {
            arms[zone].add(new Placed(tile, tile.second, tile.first));
        }
    }

    /** Whether board holds the same tiles at the same ends, in the same order, under the same rules. */
    public final boolean sameState(int[][] board, boolean allFives) {
        if (this.allFives != allFives || board == null || board.length != history.size()) {
            return false;
        }
        for (int i = 0; i < board.length; i++) {
            int[] placed = history.get(i);
            if (board[i][0] != placed[0] || board[i][2] != placed[1]) {
                return false;
            }
        }
        return true;
    }

    /** What the open ends count: a double at an end counts both halves. */
    public final int count() {
        if (root == null) {
            return 0;
        }
        boolean alone = true;
        for (ArrayList<Placed> arm : arms) {
            alone &= arm.isEmpty();
        }
        if (alone) {
            return root.first + root.second;
        }
        int sum = 0;
        for (int zone = 0; zone < 4; zone++) {
            ArrayList<Placed> arm = arms[zone];
            if (!arm.isEmpty()) {
                Placed last = arm.get(arm.size() - 1);
                sum += last.tile.isDouble() ? last.outer * 2 : last.outer;
            } else if (zone < 2) {
                // an empty side of the root: a spinner shows both halves there
                sum += root.isDouble() ? root.first * 2 : (zone == 0 ? root.second : root.first);
            }
        }
        return sum;
    }

    /** The places tile can go, laid out in area as poolTiles lays out the board. */
    public final ArrayList<Target> findTargets(Tile tile, Rect area) {
        ArrayList<Target> targets = new ArrayList<>();
        if (tile == null || tile.isHidden()) {
            return targets;
        }
        float u = unit(area);
        if (root == null) {
            Target t = new Target(tile, 0, false, tile.first + tile.second);
            t.bounds.set(rootRect(tile, area, u));
            targets.add(t);
            return targets;
        }
        for (int zone = 0; zone < 4; zone++) {
            if (!isOpen(zone)) {
                continue;
            }
            int end = openValue(zone);
            if (tile.first != end && tile.second != end) {
                continue;
            }
            boolean flag = tile.first != end;
            arms[zone].add(new Placed(tile, end, flag ? tile.first : tile.second));
            int value = count();
            ArrayList<TileAnimation> laid = new ArrayList<>();
            layArm(zone, area, u, laid);
            arms[zone].remove(arms[zone].size() - 1);
            Target t = new Target(tile, zone, flag, value);
            t.bounds.set(laid.get(laid.size() - 1).bounds);
            targets.add(t);
        }
        return targets;
    }

    /** The board's tiles with their places in area, each drawn with its matching halves together. */
    public final ArrayList<TileAnimation> poolTiles(Rect area) {
        ArrayList<TileAnimation> tiles = new ArrayList<>();
        if (root == null) {
            return tiles;
        }
        float u = unit(area);
        Rect r = rootRect(root, area, u);
        TileAnimation rootAnim = new TileAnimation(root.isDouble() ? 90 : 0, Math.round(u), root);
        rootAnim.bounds.set(r);
        tiles.add(rootAnim);
        for (int zone = 0; zone < 4; zone++) {
            layArm(zone, area, u, tiles);
        }
        return tiles;
    }

    private boolean isOpen(int zone) {
        if (root == null) {
            return false;
        }
        if (zone < 2) {
            return true;
        }
        // the spinner opens up and down once both its sides are taken
        return allFives && root.isDouble() && !arms[0].isEmpty() && !arms[1].isEmpty();
    }

    private int openValue(int zone) {
        ArrayList<Placed> arm = arms[zone];
        if (!arm.isEmpty()) {
            return arm.get(arm.size() - 1).outer;
        }
        return zone == 0 ? root.second : root.first;
    }

    private static int length(ArrayList<Placed> arm) {
        int len = 0;
        for (Placed p : arm) {
            len += p.tile.isDouble() ? 1 : 2;
        }
        return len;
    }

    /** Tile width in px: the arms, with room for one more tile each, fit the area. */
    private float unit(Rect area) {
        float across = 2 + 2 * (Math.max(length(arms[0]), length(arms[1])) + 2);
        float down = 2 + 2 * (Math.max(length(arms[2]), length(arms[3])) + 2);
        float u = Math.min(area.width() / across, area.height() / down);
        return Math.max(1f, Math.min(u, Math.min(area.width(), area.height()) / 8f));
    }

    private static Rect rootRect(Tile tile, Rect area, float u) {
        float cx = area.exactCenterX();
        float cy = area.exactCenterY();
        float w = tile.isDouble() ? u : 2 * u;
        float h = tile.isDouble() ? 2 * u : u;
        return new Rect(Math.round(cx - w / 2), Math.round(cy - h / 2), Math.round(cx + w / 2), Math.round(cy + h / 2));
    }

    private void layArm(int zone, Rect area, float u, ArrayList<TileAnimation> out) {
        Rect r = rootRect(root, area, u);
        float cx = area.exactCenterX();
        float cy = area.exactCenterY();
        float at = zone == 0 ? r.right : zone == 1 ? r.left : zone == 2 ? r.top : r.bottom;
        int size = Math.round(u);
        for (Placed p : arms[zone]) {
            boolean dbl = p.tile.isDouble();
            float len = dbl ? u : 2 * u;
            boolean across = zone < 2;
            // along a row a double stands up; along the column it lies flat
            int rotation = across == dbl ? 90 : 0;
            // drawn halves: the touching half faces the root
            Tile face = zone == 0 || zone == 3 ? oriented(p.tile, p.inner, p.outer) : oriented(p.tile, p.outer, p.inner);
            TileAnimation anim = new TileAnimation(rotation, size, face);
            if (across) {
                float h = dbl ? 2 * u : u;
                float left = zone == 0 ? at : at - len;
                anim.bounds.set(Math.round(left), Math.round(cy - h / 2), Math.round(left + len), Math.round(cy + h / 2));
                at = zone == 0 ? at + len : at - len;
            } else {
                float w = dbl ? 2 * u : u;
                float top = zone == 3 ? at : at - len;
                anim.bounds.set(Math.round(cx - w / 2), Math.round(top), Math.round(cx + w / 2), Math.round(top + len));
                at = zone == 3 ? at + len : at - len;
            }
            out.add(anim);
        }
    }

    private static Tile oriented(Tile tile, int first, int second) {
        return tile.first == first ? tile : tile.flipped();
    }
}
