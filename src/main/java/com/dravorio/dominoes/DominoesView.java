/*
 * Draws a single centred row of domino tiles cut from one shared bitmap. setDominoes replaces the
 * tile list from an int array and lays it out, onSizeChanged lays it out again whenever the view's
 * size changes, and onDraw paints each tile, but only once a bitmap has been given. Layout is
 * skipped while the view has no size or no tiles, so calling setDominoes before the first measure
 * is handled by the later onSizeChanged.
 */
package com.dravorio.dominoes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import b0.TileFactory;

import java.util.ArrayList;

import ud.CardView;
import ud.TileAnimation;

public class DominoesView extends View {
    private Bitmap bitmap = null;
    private Paint paint = null;
    private ArrayList<CardView> dominoes = new ArrayList<>();

    public DominoesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void layoutDominoes(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        ArrayList<CardView> dominoes = this.dominoes;
        int size = dominoes.size();
        if (size == 0) {
            return;
        }
        // Tiles are at most a third of the height wide, and otherwise sized so that size tiles
        // plus size + 1 gaps of a tenth of a tile fill the width. Example: width 1000, height 600
        // and four tiles give 1000 / 4.5 ≈ 222 against 200, so tiles are 200 by 400 with 20-pixel
        // gaps, starting at x 50 and y 100.
        int tileWidth = (int) Math.min(((float) width) / (((float) (size + 1)) * 0.1f + ((float) size)), ((float) height) / 3.0f);
        int tileHeight = 2 * tileWidth;
        int offset = tileWidth / 10;
        int startX = (width - ((tileWidth * size) + ((size + 1) * offset))) / 2;
        int startY = (height - tileHeight) / 2;
        for (CardView cardView : dominoes) {
            // Each layout builds a fresh TileAnimation per tile, so placements from an earlier
            // size are replaced.
            TileAnimation ta = new TileAnimation(90, tileWidth, cardView.tile);
            Rect r = ta.bounds;
            r.set(startX, startY, startX + tileWidth, startY + tileHeight);
            startX = r.right + offset;
            cardView.startAnimation(null, ta, -1, -1);
        }
    }

    public final void setDominoes(final Bitmap bitmap, int[] dl) {
        this.bitmap = bitmap;
        ArrayList<CardView> dominoes = this.dominoes;
        dominoes.clear();
        if (dl != null) {
            for (int i : dl) {
                CardView cardView = new CardView(TileFactory.create(i));
                dominoes.add(cardView);
            }
        }
        // Uses the current size, which is zero before the first layout; onSizeChanged then does
        // the placement.
        layoutDominoes(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a bitmap nothing is drawn, even when tiles are set.
        if (this.bitmap != null) {
            if (this.paint == null) {
                this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            for (CardView cardView : this.dominoes) {
                cardView.draw(canvas, this.bitmap, this.paint, 0);
            }
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDominoes(w, h);
    }

    public DominoesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
