package b0;

import ud.Tile;

/**
 * Builds the tiles a DominoesView shows from their codes.
 */
public final class TileFactory {

    private TileFactory() {
    }

    public static Tile create(int code) {
        return TileUtils.tile(code);
    }
}
