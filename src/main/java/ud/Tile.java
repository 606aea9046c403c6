package ud;

/**
 * One domino tile: its two halves, in drawing order (left then right, or top then bottom), and its
 * code in the double-six set (0..27), or -1 with both halves -1 for a tile shown face down.
 */
public class Tile {
    public final int code;
    public final int first;
    public final int second;

    public Tile(int code, int first, int second) {
        this.code = code;
        this.first = first;
        this.second = second;
    }

    public final boolean isHidden() {
        return code < 0;
    }

    public final boolean isDouble() {
        return first == second && code >= 0;
    }

    /** The same tile with its halves swapped, for drawing it the other way round. */
    public final Tile flipped() {
        return new Tile(code, second, first);
    }
}
