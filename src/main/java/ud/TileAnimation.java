package ud;

import android.graphics.Rect;

/**
 * Where a tile view is to stand: its bounds and the tile as drawn there. Rotation 0 lays the tile
 * flat (two squares side by side, size high); 90 stands it up (size wide, twice as high).
 */
public class TileAnimation {
    public final Rect bounds = new Rect();
    public final Tile tile;
    public final int rotation;

    public TileAnimation(int rotation, int size, Tile tile) {
        this.rotation = rotation;
        this.tile = tile;
        if (rotation == 90) {
            bounds.set(0, 0, size, size * 2);
        } else {
            bounds.set(0, 0, size * 2, size);
        }
    }
}
