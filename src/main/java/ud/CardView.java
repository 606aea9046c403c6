package ud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One domino drawn on a game view: it moves from where it stands to a TileAnimation's bounds over
 * a duration, and draws itself face down (code -1) or with its pips, lit when highlighted.
 */
public class CardView {
    // colours: ivory face, green back, gold frame for a lit tile, grey veil for an unlit own tile
    private static final int FACE = 0xfffffaf0;
    private static final int BACK = 0xff2e7d5b;
    private static final int PIP = 0xff202020;
    private static final int LIT = 0xffffc107;
    private static final int VEIL = 0x55000000;

    public Tile tile;
    private TileAnimation target;
    private final Rect from = new Rect();
    private final Rect current = new Rect();
    private long startTime = -1;
    private int duration = 0;
    private boolean highlighted = false;
    private final RectF drawRect = new RectF();

    public CardView(Tile tile) {
        this.tile = tile;
    }

    /** Moves to anim's place: at once when time is negative, else over 300 ms from time. */
    public final void animate(TileAnimation anim, long time) {
        animateTo(anim, time, 300);
    }

    public final void animateTo(TileAnimation anim, long time, int duration) {
        startAnimation(null, anim, time, duration);
    }

    /**
     * Moves from `from` (or from where the view stands now, when null) to `to`; a negative start
     * or a duration of 0 or less puts it there at once.
     */
    public final void startAnimation(TileAnimation from, TileAnimation to, long start, int duration) {
        if (from != null) {
            current.set(from.bounds);
        }
        // a view never placed before starts where it is sent
        if (target == null && from == null) {
            current.set(to.bounds);
        }
        this.from.set(current);
        this.target = to;
        if (start < 0 || duration <= 0) {
            this.startTime = -1;
            this.duration = 0;
            current.set(to.bounds);
        } else {
            this.startTime = start;
            this.duration = duration;
        }
    }

    /** Where the view ends up once its animation is done. */
    public final Rect getBounds() {
        return target != null ? target.bounds : current;
    }

    public final boolean isSelectable() {
        return highlighted && tile != null && !tile.isHidden();
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Draws the tile at its place for time and returns whether it is still moving. The pips are
     * drawn with shapes, so the sprite sheet may be missing.
     */
    public final boolean draw(Canvas canvas, Bitmap sprites, Paint paint, long time) {
        boolean moving = false;
        if (target != null) {
            if (startTime >= 0 && duration > 0 && time < startTime + duration) {
                float f = Math.max(0f, (time - startTime) / (float) duration);
                Rect to = target.bounds;
                current.set(Math.round(from.left + (to.left - from.left) * f),
                        Math.round(from.top + (to.top - from.top) * f),
                        Math.round(from.right + (to.right - from.right) * f),
                        Math.round(from.bottom + (to.bottom - from.bottom) * f));
                moving = true;
            } else {
                current.set(target.bounds);
            }
        }
        if (current.isEmpty()) {
            return moving;
        }
        drawRect.set(current);
        float corner = Math.min(drawRect.width(), drawRect.height()) / 8f;
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        // the orientation comes from the place the tile is sent to, which lays its halves out
        Tile face = target != null && target.tile != null && tile != null && !tile.isHidden()
                && target.tile.code == tile.code ? target.tile : tile;
        if (face == null || face.isHidden()) {
            paint.setColor(BACK);
            canvas.drawRoundRect(drawRect, corner, corner, paint);
        } else {
            paint.setColor(FACE);
            canvas.drawRoundRect(drawRect, corner, corner, paint);
            boolean flat = drawRect.width() >= drawRect.height();
            float half = flat ? drawRect.width() / 2f : drawRect.height() / 2f;
            paint.setColor(PIP);
            paint.setStrokeWidth(Math.max(1f, half / 20f));
            if (flat) {
                canvas.drawLine(drawRect.centerX(), drawRect.top + half / 8f, drawRect.centerX(), drawRect.bottom - half / 8f, paint);
                drawPips(canvas, paint, drawRect.left, drawRect.top, half, face.first);
                drawPips(canvas, paint, drawRect.left + half, drawRect.top, half, face.second);
            } else {
                canvas.drawLine(drawRect.left + half / 8f, drawRect.centerY(), drawRect.right - half / 8f, drawRect.centerY(), paint);
                drawPips(canvas, paint, drawRect.left, drawRect.top, half, face.first);
                drawPips(canvas, paint, drawRect.left, drawRect.top + half, half, face.second);
            }
        }
        if (highlighted) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2f, corner / 2f));
            paint.setColor(LIT);
            canvas.drawRoundRect(drawRect, corner, corner, paint);
        } else if (face != null && !face.isHidden()) {
            paint.setColor(VEIL);
            canvas.drawRoundRect(drawRect, corner, corner, paint);
        }
        paint.setStyle(style);
        return moving;
    }

    // pip grid positions (in thirds of the square) for 0..6
    private static final int[][][] PIPS = {
            {},
            {{1, 1}},
            {{0, 0}, {2, 2}},
            {{0, 0}, {1, 1}, {2, 2}},
            {{0, 0}, {2, 0}, {0, 2}, {2, 2}},
            {{0, 0}, {2, 0}, {1, 1}, {0, 2}, {2, 2}},
            {{0, 0}, {2, 0}, {0, 1}, {2, 1}, {0, 2}, {2, 2}},
    };

    private static void drawPips(Canvas canvas, Paint paint, float left, float top, float side, int value) {
        if (value < 0 || value >= PIPS.length) {
            return;
        }
        float cell = side / 4f;
        float r = side / 12f;
        for (int[] p : PIPS[value]) {
            canvas.drawCircle(left + cell * (p[0] + 1), top + cell * (p[1] + 1), r, paint);
        }
    }
}
