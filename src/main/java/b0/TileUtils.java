package b0;

import ud.Tile;

/**
 * Maps the server's tile codes to tiles. The 28 tiles of the double-six set are numbered row by
 * row: 0-0 is 0, 0-1 is 1, ... 0-6 is 6, 1-1 is 7, ... 6-6 is 27; any negative code is a face-down
 * tile.
 */
public final class TileUtils {

    private TileUtils() {
    }

    public static Tile tile(int code) {
        if (code < 0 || code > 27) {
            return new Tile(-1, -1, -1);
        }
        int low = 0;
        int rest = code;
        // row `low` holds the tiles low-low .. low-6, 7 - low of them
        while (rest >= 7 - low) {
            rest -= 7 - low;
            low++;
        }
        return new Tile(code, low, low + rest);
    }

    /** The code of the tile with halves a and b, in either order. */
    public static int code(int a, int b) {
        int low = Math.min(a, b);
        int high = Math.max(a, b);
        int code = 0;
        for (int i = 0; i < low; i++) {
            code += 7 - i;
        }
        return code + high - low;
    }

    /** Same tile whichever way round it is drawn; two face-down tiles are never the same. */
    public static boolean same(Tile a, Tile b) {
        if (a == null || b == null || a.code < 0 || b.code < 0) {
            return false;
        }
        return a.code == b.code;
    }
}
