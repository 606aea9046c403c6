/*
 * Renders and animates a domino table in a custom View. Tiles move between six zones: the local
 * hand, up to three opponent seats, a face-down draw pile and the central pool. setState is the
 * entry point. Depending on the message it rebuilds every zone, deals an opening hand through
 * staggered DealRunnable posts, or applies one play and its follow-up draws, queuing delayed steps
 * on a single Handler that is cleared before any rebuild. layoutBoard and layoutZone give each
 * CardView a TileAnimation target, and onDraw keeps invalidating while any card reports it is
 * still moving. Touches on the local hand select and lift a tile and show DominoGame targets over
 * the pool; a tap on a target, or a second tap when only one target exists, sends the move through
 * GameActions.play, as autoPlay also does.
 */
package com.dravorio.dominoes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import b0.TileUtils;

import f5.ItemClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import android.util.Pair;

import ud.CardView;
import ud.DealRunnable;
import ud.DrawRunnable;
import ud.GameCallback;
import ud.Tile;
import ud.TileAnimation;

public class DominoGameView extends View {
    public static final int ZERO = 0;

    /**
     * Remains null if the asset cannot be opened; the constructor only prints the IOException.
     */
    private Bitmap tileBitmap = null;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gates both handleTouch and autoPlay. It becomes true only when the seat whose turn it is is
     * 0 (highlightTurn or the last dealt card), and playCard sets it back to false.
     */
    private boolean interactive = false;
    private final DominoGame game;
    /**
     * Index 0 is the local hand along the bottom, 1 and 3 the right and left seats, 2 the top
     * seat, 4 the draw pile and 5 the pool; each pair holds the zone's screen rectangle and the
     * card views drawn in it.
     */
    private final Pair<Rect, ArrayList<CardView>>[] zones = new Pair[6];
    /**
     * Acts as the seat count: 2 uses zones 0 and 2, 3 adds zone 1, 4 adds zone 3. layoutBoard
     * ignores values below 2.
     */
    private int mode = 0;
    /**
     * Short side in pixels of a side-seat tile, set by layoutBoard to a fortieth of the smaller
     * view dimension.
     */
    private int tileSize = 0;
    /**
     * Copied from the state's turnState on every setState; together with game.canDraw it switches
     * hand highlighting to markPlayableCards.
     */
    private boolean myTurn = false;
    /**
     * Every path sets this together with candidateTargets and clears both together, so one is
     * non-null only while the other is.
     */
    private CardView selectedCardView = null;
    /**
     * Reused by onDraw for text measurement so drawing allocates no Rect per frame.
     */
    private final Rect textBounds = new Rect();
    private final float textSize;
    private ArrayList<DominoGame.Target> candidateTargets = null;
    private final int padding;
    private GameListener gameListener;
    private CardListener cardListener;
    /**
     * Carries every delayed deal, draw, hand reveal and highlight step; setState drops all pending
     * posts before it rebuilds zones so stale steps never run on the new board.
     */
    private final Handler handler;

    public DominoGameView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public DominoGameView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);

        // 20 dp sets the draw pile's size and its inset from the top-left corner in layoutBoard.
        padding = dpToPx(20, context);
        dpToPx(30, context);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, context.getResources().getDisplayMetrics());

        // Each zone gets its own Rect and list once here; later code mutates them in place and
        // never replaces a pair.
        for (int i = 0; i < zones.length; i++) {
            zones[i] = new Pair<>(new Rect(), new ArrayList<CardView>());
        }

        handler = new Handler();

        fillPaint.setStyle(Paint.Style.FILL);
        // The single sprite bitmap is passed to every CardView.draw call in onDraw.
        try {
            InputStream inputStream = context.getAssets().open("dominos.png");
            tileBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(Integer.MAX_VALUE);
        game = new DominoGame();
        //touch handler
        setOnTouchListener((view, event) -> {
            // Touch handling lives in the static handleTouch, which receives this view explicitly.
            return handleTouch(DominoGameView.this, view, event);
        });
    }

    /**
     * Delegates to applyHands; setState posts it with a delay when reveals must wait for draw
     * animations.
     */
    public static void applyHandsFromState(DominoGameView $this, GameState state) {
        $this.applyHands(state.hands);
    }

    /**
     * Always takes the top (last) card of the draw pile; moveCard uses faceTile only when zone is
     * 0, so opponent seats stay face-down.
     */
    public static void drawToHand(DominoGameView $this, int zone, Tile faceTile) {
        $this.moveCard($this.getHand(4).size() - 1, zone, faceTile);
    }

    /**
     * Passed to the card listener through GameActions.onCardEvent: FILL_CARD when a tile reaches
     * the local hand or a deal step reveals one, SELECT_CARD on lifting a tile, PLAY_CARD when a
     * tile lands in the pool.
     */
    public enum CardEvent {
        FILL_CARD, SELECT_CARD, PLAY_CARD
    }

    /**
     * Both listener interfaces are empty; the setters take GameCallback and ItemClickListener, and
     * the code casts back to those types to reach their owner field.
     */
    public interface GameListener {
    }

    public interface CardListener {
    }

    /**
     * One deal step run by a DealRunnable: for each of the mode seats it pops the top pile card,
     * places it at the seat's corner, then animates it over 200 ms to the slot cardOffset would
     * hold once the whole hand of hand.length tiles is dealt. Only the last step sets highlights
     * and the interactive flag.
     */
    public static void dealAnimated(DominoGameView $this, int mode, int sortPos, Tile tile, int cardOffset, int[] hand, boolean isLastCard, int turnOffset) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        for (int i = 0; i < mode; i++) {
            // With more than two seats, seat order rotates by sortPos; with two, only zones 0 and
            // 2 are used. Example: mode 2 and sortPos 1 give zone 2 for i 0 and zone 0 for i 1.
            int zone = mode > 2
                    ? (i + sortPos) % mode
                    : (i + sortPos) % mode == 0
                    ? 0
                    : 2;
            // Removes from the end so the pile's list order stays the order of the face-down
            // stack.
            ArrayList<CardView> drawPool = $this.getHand(4);
            int cardIndex = drawPool.size() - 1;
            CardView cardView = drawPool.get(cardIndex);
            drawPool.remove(cardIndex);
            Rect zoneBounds = $this.getZoneRect(zone);

            TileAnimation fromAnim = null;
            TileAnimation toAnim = null;
            // Only the local seat receives a face value; the other seats keep the placeholder tile
            // until applyHands reveals them.
            if (zone == 0) {
                cardView.tile = tile;
                $this.notifyCardEvent(CardEvent.FILL_CARD);
                // The start bounds sit at the zone's top-left corner, so each card appears to fly
                // from there into its slot.
                fromAnim = new TileAnimation(90, zoneBounds.height() / 2, cardView.tile);
                fromAnim.bounds.set(zoneBounds.left, zoneBounds.top, zoneBounds.left + zoneBounds.height() / 2, zoneBounds.bottom);
                toAnim = new TileAnimation(90, zoneBounds.height() / 2, cardView.tile);
            } else if (zone == 1) {
                fromAnim = new TileAnimation(0, zoneBounds.width() / 2, cardView.tile);
                fromAnim.bounds.set(zoneBounds.left, zoneBounds.top, zoneBounds.left + zoneBounds.width(), zoneBounds.top + zoneBounds.width() / 2);
                toAnim = new TileAnimation(0, zoneBounds.height() / 2, cardView.tile);
            } else if (zone == 2) {
                fromAnim = new TileAnimation(90, zoneBounds.height() / 2, cardView.tile);
                fromAnim.bounds.set(zoneBounds.left, zoneBounds.top, zoneBounds.left + zoneBounds.height() / 2, zoneBounds.bottom);
                toAnim = new TileAnimation(90, zoneBounds.height() / 2, cardView.tile);
            } else if (zone == 3) {
                fromAnim = new TileAnimation(0, zoneBounds.width() / 2, cardView.tile);
                fromAnim.bounds.set(zoneBounds.left, zoneBounds.top, zoneBounds.left + zoneBounds.width(), zoneBounds.top + zoneBounds.width() / 2);
                toAnim = new TileAnimation(0, zoneBounds.height() / 2, cardView.tile);
            }
            cardView.animate(fromAnim, -1);
            $this.getHand(zone).add(cardView);
            Rect toRect = toAnim.bounds;
            // final slot of this card once the whole hand is dealt
            int count = hand.length;
            Rect handRect = $this.getZoneRect(zone);
            Rect slot;
            if (zone != 3 && zone != 1) {
                if (zone != 2 && zone != 0) {
                    slot = null;
                } else {
                    int tileHeight;
                    int tileGap;
                    if (zone == 0) {
                        // Same sizing as layoutZone for zone 0: tiles separated by gaps of a tenth
                        // of a tile, including both ends, capped by height / 2.2. Example: width
                        // 1000, height 150, 7 tiles gives 128.2, above 68.18, so tileHeight 68 and
                        // gap round(524 / 8) = 66.
                        float widthPerTile = (float) handRect.width() / ((count + 1) * 0.1f + (float) count);
                        if (widthPerTile > handRect.height() / 2.2f) {
                            tileHeight = Math.round(handRect.height() / 2.2f);
                            tileGap = Math.round((handRect.width() - count * tileHeight) / ((float) count + 1f));
                        } else {
                            tileHeight = Math.round(widthPerTile);
                            tileGap = tileHeight / 10;
                        }
                    } else {
                        // The top seat uses the smaller of the two limits and keeps the
                        // tenth-of-a-tile gap, with no spreading.
                        tileHeight = (int) Math.min(handRect.width() / ((count + 1) * 0.1f + count), handRect.height() / 2.2f);
                        tileGap = tileHeight / 10;
                    }
                    // Row length of all tiles plus inner gaps; with the example above, 6 × 66 + 7
                    // × 68 = 872, so the row starts 436 px left of the zone centre.
                    int totalWidth = (count - 1) * tileGap + tileHeight * count;
                    int tileWidth = tileHeight * 2;
                    int top = handRect.centerY() - tileWidth / 2;
                    // Slot cardOffset is shifted one tile plus one gap per earlier card;
                    // tileHeight is the short side and the tile stands upright, twice as tall.
                    int left = (tileGap + tileHeight) * cardOffset + (handRect.centerX() - totalWidth / 2);
                    slot = new Rect(left, top, tileHeight + left, tileWidth + top);
                }
            } else {
                // Side seats stack tiles vertically, lying on their side at tileSize, centred on
                // the zone like layoutZone does.
                int tileHeight = $this.tileSize;
                int tileGap = tileHeight / 10;
                int tileWidth = tileHeight * 2;
                int startY = handRect.centerY() - ((count - 1) * tileGap + tileHeight * count) / 2;
                int left = handRect.centerX() - tileWidth / 2;
                int top = (tileGap + tileHeight) * cardOffset + startY;
                slot = new Rect(left, top, tileWidth + left, tileHeight + top);
            }
            toRect.set(slot);
            // The target bounds are set only after fromAnim is applied, so the card starts at the
            // corner and travels 200 ms to its final slot.
            cardView.animateTo(toAnim, now, 200);
        }
        $this.invalidate();
        // After the last step every seat holds its full hand, so the turn highlight can be
        // computed as in highlightTurn.
        if (isLastCard) {
            int[] zoneOrder = {0, 2, 3, 1};
            int j = 0;
            for (; j < zoneOrder.length; j++) {
                int zone = zoneOrder[j];
                DominoGame game = $this.game;
                // On the opening move only the highest double in the local hand is marked;
                // otherwise the local seat marks its playable tiles and other seats mark all tiles
                // only when it is their turn.
                if (zone == 0 && turnOffset == 0 && $this.myTurn && game.canDraw()) {
                    $this.markPlayableCards();
                } else {
                    for (CardView cardView : $this.getHand(zone)) {
                        if (zone == turnOffset && zone == 0) {
                            cardView.setHighlighted(game.isPlayable(cardView.tile));
                        } else {
                            cardView.setHighlighted(zone == turnOffset);
                        }
                    }
                }
            }
            // Touch is enabled only when the first turn belongs to the local seat.
            $this.interactive = turnOffset == 0;
            $this.invalidate();
        }
    }

    /**
     * Reveals the next code of the local hand: next is the current hand size read when the posted
     * step runs, so three queued draws onto a 4-tile hand reveal codes 4, 5 and 6 in turn.
     */
    public static void drawFromDeck(DominoGameView $this, GameState state) {
        int[] own = state.hands[0];
        int next = $this.getHand(0).size();
        // Other seats, or an index past the end of the codes, get a null face, which moveCard
        // assigns only for zone 0.
        Tile face = state.player == 0 && own != null && next < own.length ? TileUtils.tile(own[next]) : null;
        $this.moveCard($this.getHand(4).size() - 1, state.player, face);
    }

    /**
     * Returns false to decline events while input is disabled or the touch lies at or above the
     * pool's top edge, so those gestures fall through.
     */
    public static boolean handleTouch(DominoGameView $this, View view, MotionEvent event) {
        int touchX;
        int touchY;

        if (!$this.interactive)
            return false;
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        if ($this.getZoneRect(5).top >= touchY) {
            return false;
        }
        // Claims the down event only over a target or the local hand, so only those gestures
        // deliver the matching up event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if ($this.selectedCardView != null
                    && $this.candidateTargets != null) {
                for (DominoGame.Target target : $this.candidateTargets) {
                    if (target.bounds.contains(touchX, touchY)) {
                        return true;
                    }
                }
                return $this.getZoneRect(0).contains(touchX, touchY);
            }
            return $this.getZoneRect(0).contains(touchX, touchY);
        }
        // First checks the targets of an already lifted tile; a hit plays that tile to the
        // target's zone with its flag and clears the selection.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ($this.selectedCardView != null
                    && $this.candidateTargets != null) {
                for (DominoGame.Target target : $this.candidateTargets) {
                    if (target.bounds.contains(Math.round(event.getX()), Math.round(event.getY()))) {
                        GameActions.play(((GameCallback) $this.gameListener).owner, $this.selectedCardView.tile, target.zone, target.flag);
                        $this.selectedCardView = null;
                        $this.candidateTargets = null;
                        return true;
                    }
                }
            }
            // Tiles that report themselves not selectable are skipped, so taps on them fall
            // through to performClick.
            for (CardView touchCardFace : $this.getHand(0)) {
                if (!touchCardFace.isSelectable()) {
                    continue;
                }
                if (touchCardFace.getBounds().contains(Math.round(event.getX()), Math.round(event.getY()))) {
                    // Tapping a different tile, or the same tile when it has zero or several
                    // targets, re-lifts it; tapping the lifted tile again when exactly one target
                    // exists plays it there.
                    if (touchCardFace != $this.selectedCardView
                            || $this.candidateTargets == null
                            || $this.candidateTargets.size() != 1) {
                        // Relaying the hand first drops any previously lifted tile back into the
                        // row before the new one rises.
                        $this.layoutZoneAnimated(0, false);
                        TileAnimation lifted = new TileAnimation(90, Math.min(touchCardFace.getBounds().width(), touchCardFace.getBounds().height()), touchCardFace.tile);
                        lifted.bounds.set(touchCardFace.getBounds());
                        // Raises the tile by a fifth of its bounds' height over 100 ms; for an
                        // upright 68 × 136 tile that is 27 px.
                        lifted.bounds.offset(0, -lifted.bounds.height() / 5);
                        touchCardFace.animateTo(lifted, AnimationUtils.currentAnimationTimeMillis(), 100);
                        $this.candidateTargets = $this.game.findTargets(touchCardFace.tile, $this.getZoneRect(5));
                        $this.selectedCardView = touchCardFace;
                        $this.invalidate();
                        $this.notifyCardEvent(CardEvent.SELECT_CARD);
                    } else {
                        GameActions.play(((GameCallback) $this.gameListener).owner, $this.selectedCardView.tile,
                                $this.candidateTargets.get(0).zone, $this.candidateTargets.get(0).flag);
                        $this.selectedCardView = null;
                        $this.candidateTargets = null;
                    }
                    return true;
                }
            }
            // Taps that hit neither a target nor a selectable tile are reported as a click, and
            // the event is still consumed.
            view.performClick();
        }
        return true;
    }

    /**
     * Order-sensitive: the views must hold the same tiles in the same positions as the codes, and
     * any length difference fails at once.
     */
    private static boolean handMatches(ArrayList<CardView> handCards, int[] existingCards) {
        int i;
        if (existingCards.length != handCards.size()) {
            return false;
        }
        for (i = 0; i < existingCards.length; i++) {
            if (!TileUtils.same(handCards.get(i).tile, TileUtils.tile(existingCards[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cast truncates, so 20 dp at density 2.0 is 40 px.
     */
    private static int dpToPx(int dp, Context context) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((float)dp), context.getResources().getDisplayMetrics());
    }

    private ArrayList<CardView> getHand(int index) {
        return zones[index].second;
    }

    private Rect getZoneRect(int index) {
        return zones[index].first;
    }

    /**
     * Highlights only the highest double in the local hand and clears every other tile. Example:
     * doubles 3-3 then 5-5 leave only 5-5 lit; on an equal value the earlier double stays lit.
     */
    private void markPlayableCards() {
        CardView previous = null;
        for (CardView cardView : getHand(0)) {
            int first = cardView.tile.first;
            if (first == cardView.tile.second) {
                if (previous == null) {
                    cardView.setHighlighted(true);
                } else {
                    if (previous.tile.first >= first) {
                        cardView.setHighlighted(false);
                        continue;
                    }
                    previous.setHighlighted(false);
                    cardView.setHighlighted(true);
                }
                previous = cardView;
            } else {
                cardView.setHighlighted(false);
            }
        }
    }

    /**
     * Rebuilds every zone from a full state: placeholder cards for the pile and opponent seats,
     * face values for the local hand, and pool views recreated by replaying each board placement
     * into the game model.
     */
    private void applyFullState(GameState state) {
        boolean reset = state.reset;
        candidateTargets = null;
        selectedCardView = null;
        // Resetting the model before replaying placements keeps earlier boards out of the rebuilt
        // pool.
        game.reset(reset);
        int[] zones = { 0, 3, 1, 2, 5, 4 };
        for (int zone : zones) {
            getHand(zone).clear();
        }
        Tile emptyTile = TileUtils.tile(-1);
        // Pile and opponent counts come from the state, and all these cards share one placeholder
        // tile.
        for (int i = 0; i < state.poolSize; i++) {
            getHand(4).add(new CardView(emptyTile));
        }
        layoutZoneAnimated(4, false);
        for (int i = 1; i < 4; i++) {
            for (int j = 0; j < state.counts[i]; j++) {
                getHand(i).add(new CardView(emptyTile));
            }
            layoutZoneAnimated(i, false);
        }
        int[] hand = state.hands[0];
        // The last drawCount codes are left out; for a DROP_DRAW message setState posts those same
        // codes as delayed draws, so they are not shown twice.
        if (state.deckMode() == 0) {
            int drawCount = state.drawCount;
            if (drawCount > 0) {
                hand = Arrays.copyOfRange(hand, 0, hand.length - drawCount);
            }
        }
        for (int code : hand) {
            getHand(0).add(new CardView(TileUtils.tile(code)));
        }
        // The played tile is put back in the local hand so the DROP_DRAW branch of setState can
        // find it and animate it from the hand to the pool.
        if (state.type.equals(GameState.MessageType.DROP_DRAW) && state.player == 0) {
            getHand(0).add(new CardView(TileUtils.tile(state.played[0])));
        }
        layoutZoneAnimated(0, false);
        // Each placement supplies the tile code at index 0 and the model zone at index 2.
        for (int[] placement : state.board) {
            Tile placedTile = TileUtils.tile(placement[0]);
            game.place(placement[2], placedTile);
        }
        // Zone 5 was cleared above, so every pool tile gets a fresh view placed without animation.
        refreshPool(false);
        invalidate();
    }

    /**
     * Reveals opponent seats 1 to 3. Only non-null code arrays are applied, each up to the shorter
     * of its length and the seat's view count, and each revealed tile snaps in place and is
     * highlighted.
     */
    private void applyHands(int[][] hands) {
        for (int i = 1; i < 4; i++) {
            int[] hand = hands[i];
            if (hand != null) {
                for (int j = 0; j < hand.length && getHand(i).size() > j; j++) {
                    CardView cardView = getHand(i).get(j);
                    cardView.tile = TileUtils.tile(hand[j]);
                    // Top-seat tiles stand upright (90) and side-seat tiles lie flat (0), matching
                    // layoutZone.
                    TileAnimation anim = new TileAnimation(i == 2 ? 90 : 0, Math.min(cardView.getBounds().width(), cardView.getBounds().height()), cardView.tile);
                    anim.bounds.set(cardView.getBounds());
                    cardView.animate(anim, -1L);
                    cardView.setHighlighted(true);
                }
            }
        }
        invalidate();
    }

    /**
     * Does nothing until setCardListener has been called.
     */
    private void notifyCardEvent(CardEvent event) {
        if (cardListener != null) {
            GameActions.onCardEvent(((ItemClickListener) cardListener).owner, event);
        }
    }

    /**
     * Matches each pool layout entry from the model to an existing view by tile; matches move with
     * optional animation, and unmatched tiles get new views placed at once. Views with no layout
     * entry stay in zone 5.
     */
    private void refreshPool(boolean animated) {
        Rect poolArea = getZoneRect(5);
        ArrayList<TileAnimation> poolTiles = game.poolTiles(poolArea);
        // Passes -1 instead of the current time when not animating, the same value used for every
        // snap elsewhere.
        long time = animated ? AnimationUtils.currentAnimationTimeMillis() : -1L;
        for (TileAnimation tileAnim : poolTiles) {
            boolean found = false;
            for (CardView cardView : getHand(5)) {
                if (TileUtils.same(cardView.tile, tileAnim.tile)) {
                    cardView.animate(tileAnim, time);
                    found = true;
                    break;
                }
            }
            if (!found) {
                CardView cardView = new CardView(tileAnim.tile);
                cardView.animate(tileAnim, -1);
                getHand(5).add(cardView);
            }
        }
    }

    /**
     * Places a zone's cards. Pool and pile are special-cased; side seats form a vertical stack and
     * the local and top seats a horizontal row, both centred on the zone. A positive duration
     * animates from the current time; otherwise cards snap.
     */
    private void layoutZone(int zone, int duration) {
        boolean animate = duration > 0;
        if (zone == 5) {
            refreshPool(animate);
            return;
        }
        Rect zoneRect = getZoneRect(zone);
        ArrayList<CardView> hand = getHand(zone);
        // Every pile card shares the whole pile rectangle and snaps there, whatever the duration.
        if (zone == 4) {
            for (CardView cardView : hand) {
                Tile tile = cardView.tile;
                TileAnimation anim = new TileAnimation(90, zoneRect.width(), tile);
                anim.bounds.set(zoneRect);
                cardView.animate(anim, -1L);
            }
            return;
        }
        int tileGap = 0;
        int tileHeight = 0;
        // Example: tileSize 27 gives a gap of 2, so 7 tiles stack to 7 × 27 + 6 × 2 = 201 px
        // centred vertically, each 54 px wide.
        if (zone == 3 || zone == 1) {
            tileHeight = tileSize;
            tileGap = tileHeight / 10;
            int stackHeight = tileHeight * hand.size() + tileGap * (hand.size() - 1);
            int tileWidth = tileHeight * 2;
            int x = zoneRect.centerX() - tileWidth / 2;
            int startY = zoneRect.centerY() - stackHeight / 2;
            int y = startY;
            for (CardView cardView : hand) {
                Tile tile = cardView.tile;
                TileAnimation anim = new TileAnimation(0, tileHeight, tile);
                anim.bounds.set(x, y, x + tileWidth, y + tileHeight);
                y = anim.bounds.bottom + tileGap;
                cardView.animateTo(anim, animate ? AnimationUtils.currentAnimationTimeMillis() : -1L, duration);
            }
        } else if (zone == 0 || zone == 2) {
            if (zone == 0) {
                // An empty hand leaves a denominator of 0.1, not zero, so the height cap applies
                // and the loop simply places nothing.
                float widthPerTile = (float) zoneRect.width() / ((hand.size() + 1) * 0.1f + (float) hand.size());
                float heightLimit = (float) zoneRect.height() / 2.200000047683716f;
                if (widthPerTile > heightLimit) {
                    tileHeight = Math.round(heightLimit);
                    // When the height cap wins, the leftover width is split evenly into count + 1
                    // gaps instead of a tenth of a tile.
                    tileGap = Math.round((float) (zoneRect.width() - tileHeight * hand.size()) / ((float) hand.size() + 1f));
                } else {
                    tileHeight = Math.round(widthPerTile);
                    tileGap = tileHeight / 10;
                }
            } else {
                float widthPerTile = (float) zoneRect.width() / ((hand.size() + 1) * 0.1f + (float) hand.size());
                float heightLimit = (float) zoneRect.height() / 2.200000047683716f;
                tileHeight = (int) Math.min(widthPerTile, heightLimit);
                tileGap = tileHeight / 10;
            }
            int totalHeight = tileHeight * hand.size() + (hand.size() - 1) * tileGap;
            int tileWidth = tileHeight * 2;
            // Rows are centred in both directions: tileWidth here is the tile's vertical extent,
            // twice its short side.
            int startY = zoneRect.centerY() - tileWidth / 2;
            int startX = zoneRect.centerX() - totalHeight / 2;
            for (CardView cardView : hand) {
                Tile tile = cardView.tile;
                TileAnimation anim = new TileAnimation(90, tileHeight, tile);
                anim.bounds.set(startX, startY, startX + tileHeight, startY + tileWidth);
                startX = anim.bounds.right + tileGap;
                cardView.animateTo(anim, animate ? AnimationUtils.currentAnimationTimeMillis() : -1L, duration);
            }
        }
    }

    /**
     * Derives all six zone rectangles from the view size and seat count, then places every zone
     * without animation. Zero sizes are skipped so an unmeasured view waits for onSizeChanged.
     */
    private void layoutBoard(int mode, int width, int height) {
        if (mode < 2 || height == 0 || width == 0) {
            return;
        }
        int size = Math.min(width, height);
        // Example: a 1080 × 1920 view gives size 1080, block 54 and tileSize 27; with four seats
        // size becomes 864, so the pool spans x 108 to 972.
        int block = size / 20;
        tileSize = block / 2;
        if (mode == 2) {
            size -= block;
        } else if (mode == 3 || mode == 4) {
            size -= block * 4;
        }
        Rect poolRect = getZoneRect(5);
        int centerX = width / 2;
        // The pool runs from 110 dp below the top to 130 dp above the bottom; the local hand spans
        // the pool's width near the bottom, the top seat sits above it, and the side seats take
        // the full-height strips beside it.
        poolRect.set(centerX - size / 2, dpToPx(110, getContext()), centerX + size / 2, height - dpToPx(130, getContext()));
        getZoneRect(0).set(poolRect.left, height - dpToPx(80, getContext()), poolRect.right, height - dpToPx(10, getContext()));
        getZoneRect(2).set(poolRect.left, dpToPx(60, getContext()), width - dpToPx(100, getContext()), poolRect.top);
        getZoneRect(1).set(poolRect.right, 0, width, height);
        getZoneRect(3).set(0, 0, poolRect.left, height);
        // The pile sits one fifth of padding from the top-left corner, padding wide and twice as
        // tall.
        getZoneRect(4).set(padding / 5, padding / 5, padding / 5 + padding, padding / 5 + padding * 2);
        int[] zones = { 0, 1, 2, 3, 4, 5 };
        for (int zone : zones) {
            layoutZoneAnimated(zone, false);
        }
        invalidate();
    }
    /**
     * Animated layouts always last 300 ms.
     */
    private void layoutZoneAnimated(int zone, boolean animated) {
        int duration = animated ? 300 : 0;
        layoutZone(zone, duration);
    }

    /**
     * Makes a move for the local seat while input is enabled. A lifted tile plays to one of its
     * targets; on the opening move the highest tile plays to zone 0; otherwise a random playable
     * tile goes to a random target. Each Random is seeded from the animation clock.
     */
    public final void autoPlay() {
        if (interactive) {
            DominoGame.Target moveTarget;
            if (gameListener == null) {
                return;
            }
            // With a tile already lifted, the move uses the target's own tile, and the selection
            // is cleared even when the target list is empty.
            if (selectedCardView != null && candidateTargets != null) {
                if (candidateTargets.size() > 1) {
                    Random random = new Random(AnimationUtils.currentAnimationTimeMillis());
                    moveTarget = candidateTargets.get(random.nextInt(candidateTargets.size()));
                } else {
                    moveTarget = candidateTargets.size() > 0 ?
                            candidateTargets.get(0) : null;
                }
                if (moveTarget != null) {
                    GameActions.play(((GameCallback) gameListener).owner, moveTarget.tile, moveTarget.zone, moveTarget.flag);
                }
                selectedCardView = null;
                candidateTargets = null;
                return;
            }

            if (game.canDraw() && myTurn) {
                CardView chainDrawTarget = null;
                for (CardView card : getHand(0)) {
                    int first = card.tile.first;
                    // The strict comparison keeps the first tile when first values are equal.
                    if (chainDrawTarget == null || chainDrawTarget.tile.first < first) {
                        chainDrawTarget = card;
                    }
                }
                if (chainDrawTarget != null) {
                    Tile tile = chainDrawTarget.tile;
                    GameActions.play(((GameCallback) gameListener).owner, tile, 0, false);
                    // the opening is the turn's one move
                    return;
                }
            }

            // When no tile is playable, nothing is sent and the turn stays with the local seat.
            ArrayList<CardView> playableCards = new ArrayList<>();
            for (CardView card : getHand(0)) {
                if (game.isPlayable(card.tile)) {
                    playableCards.add(card);
                }
            }

            if (playableCards.size() > 0) {
                Random random = new Random(AnimationUtils.currentAnimationTimeMillis());

                CardView playableCard = playableCards.size() > 1 ?
                        playableCards.get(random.nextInt(playableCards.size())) : playableCards.get(0);
                ArrayList<DominoGame.Target> targets = game.findTargets(playableCard.tile, getZoneRect(5));

                if (targets.size() > 1) {
                    moveTarget = targets.get(random.nextInt(targets.size()));
                } else {
                    moveTarget = (targets.size() > 0) ? targets.get(0) : null;
                }

                if (moveTarget != null) {
                    GameActions.play(((GameCallback) gameListener).owner, moveTarget.tile, moveTarget.zone, moveTarget.flag);
                }
            }
        }
    }

    /**
     * Moves the matching tile from the local hand into the pool, records it in the model and
     * disables input; an unknown tile changes nothing.
     */
    public final void playCard(Tile actual, int zone) {
        ArrayList<CardView> hand = getHand(0);
        for (CardView candidate : hand) {
            if (TileUtils.same(candidate.tile, actual)) {
                // Returning right after removal keeps the for-each loop from continuing over the
                // modified list.
                hand.remove(candidate);
                candidate.setHighlighted(true);
                getHand(5).add(candidate);
                game.place(zone, actual);
                layoutZoneAnimated(0, true);
                layoutZoneAnimated(5, true);
                interactive = false;
                notifyCardEvent(CardEvent.PLAY_CARD);
                invalidate();
                return;
            }
        }
    }

    /**
     * The model is reset before the zones so both start from an empty board; the pile is laid out
     * while the other zones remain empty.
     */
    public final void resetGame(boolean isMine) {
        game.reset(isMine);

        // empty all zones
        for (Pair<Rect, ArrayList<CardView>> zone : zones) {
            zone.second.clear();
        }
        candidateTargets = null;
        selectedCardView = null;
        // refill the draw pile with 28 face-down tiles
        Tile dummy = TileUtils.tile(-1);
        for (int i = 0; i < 28; i++) {
            getHand(4).add(new CardView(dummy));
        }
        layoutZoneAnimated(4, false);
        invalidate();
    }

    /**
     * Moves one pile card to another zone and animates both; fromIndex must be a valid pile index.
     */
    public final void moveCard(int fromIndex, int toZone, Tile revealFace) {
        ArrayList<CardView> fromPile = getHand(4);
        CardView card = fromPile.get(fromIndex);
        fromPile.remove(fromIndex);
        layoutZone(4, 300);
        // Only the local hand receives a face, so cards drawn by opponents keep the placeholder.
        if (toZone == 0) {
            card.tile = revealFace;
        }
        getHand(toZone).add(card);
        layoutZone(toZone, 300);
        notifyCardEvent(CardEvent.FILL_CARD);
        invalidate();
    }

    // canvas drawing
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each CardView.draw reports whether it is still animating; any true result schedules
        // another frame at the end.
        boolean anyAnimation = false;
        long time = AnimationUtils.currentAnimationTimeMillis();
        int[] zoneOrder = { 0, 1, 2, 3, 4, 5 };
        for (int zone : zoneOrder) {
            // Pile cards are kept for counts and origins but never painted.
            if (zone == 4)
                continue;
            for (CardView cardView : getHand(zone)) {
                boolean anim = cardView.draw(canvas, tileBitmap, fillPaint, time);
                if (!anyAnimation && anim) {
                    anyAnimation = true;
                }
            }
        }

        // draw candidate targets
        if (candidateTargets != null) {
            for (DominoGame.Target candidateTarget : candidateTargets) {
                float width = candidateTarget.bounds.width();
                // Corner radius is an eighth of the target's shorter side.
                float ratio = Math.min(width, candidateTarget.bounds.height()) / 8;
                canvas.drawRoundRect(candidateTarget.bounds, ratio, ratio, selectPaint);
                if (game.showValues()) {
                    String text = String.valueOf(candidateTarget.value);
                    // Nonzero multiples of five get a distinct colour; this reuses fillPaint,
                    // whose colour and size stay as set here.
                    fillPaint.setColor(candidateTarget.value != 0 && candidateTarget.value % 5 == 0 ? 0xfffffe9f : 0xff8beda1);
                    // Text is 0.8 of the shorter side, but never smaller than the 18 sp set in the
                    // constructor.
                    fillPaint.setTextSize(Math.max(Math.min(candidateTarget.bounds.width(), candidateTarget.bounds.height()) * 0.800000011920929f, textSize));
                    fillPaint.getTextBounds(text, 0, text.length(), textBounds);
                    // Text bounds are measured from the baseline, so subtracting their left and
                    // bottom offsets centres the visible glyphs on the target.
                    float x = candidateTarget.bounds.centerX() - textBounds.width() / 2f - textBounds.left;
                    float y = candidateTarget.bounds.centerY() + textBounds.height() / 2f - textBounds.bottom;
                    canvas.drawText(text, x, y, fillPaint);
                }
            }
        }

        if (anyAnimation) {
            invalidate();
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the layout for the current seat count whenever the view is resized.
        layoutBoard(this.mode, w, h);
    }

    /**
     * The stored fields are typed as the empty interfaces; these setters fix the concrete types
     * that the casts elsewhere expect.
     */
    public final void setGameListener(GameCallback listener) {
        this.gameListener = listener;
    }
    public final void setCardListener(ItemClickListener listener) {
        this.cardListener = listener;
    }

    /**
     * Applies one server message. Errors and reconnects rebuild everything, INIT deals a new hand,
     * and other messages are checked against the shown zones, rebuilt on any mismatch, then
     * animated as a play and/or draws with delayed reveal and highlight steps.
     */
    public final void setState(GameState state) {
        if (mode != state.mode) {
            // Relayout happens only on a change of seat count; if the view is not measured yet,
            // layoutBoard returns and onSizeChanged does it later.
            mode = state.mode;
            layoutBoard(mode, getWidth(), getHeight());
        }
        myTurn = state.turnState == 1;

        if (state.type.equals(GameState.MessageType.ERROR)) {
            // Pending deal or draw steps would otherwise act on the zones about to be rebuilt.
            handler.removeCallbacksAndMessages(null);
            applyFullState(state);
            highlightTurn(state.turn);
            return;
        }
        if (state.type.equals(GameState.MessageType.RECONNECT)) {
            handler.removeCallbacksAndMessages(null);
            applyFullState(state);
            // Unlike an error, a reconnect also reveals opponents' tiles, and skips highlighting
            // once the game is done.
            applyHands(state.hands);
            if (state.done)
                return;
            highlightTurn(state.turn);
            return;
        }
        if (state.type.equals(GameState.MessageType.INIT)) {
            handler.removeCallbacksAndMessages(null);
            // Each of the local seat's tiles starts one deal step 200 ms after the previous, and
            // every step gives one tile to each seat.
            resetGame(state.reset);
            int[] hand = state.hands[0];
            int offset = state.turn;
            int cardCount = state.mode;
            // Picks which seat receives the first tile of each step, from 0 to mode − 1.
            int sortPos = (int) Math.round(Math.random() * (state.mode - 1));
            for (int i = 0; i < hand.length; i++) {
                boolean isLastCard = i == hand.length - 1;
                Tile t = TileUtils.tile(hand[i]);
                DealRunnable runnable = new DealRunnable(this, cardCount, sortPos, t, i, hand, isLastCard, offset);
                handler.postDelayed(runnable, i * 200);
            }
            return;
        }

        // Any mismatch in pile size or board rebuilds the whole table from this state before the
        // message's own animation runs.
        boolean shouldRestore = state.poolSize != getHand(4).size() ||
                !game.sameState(state.board, state.reset);

        // verify hand
        if (!shouldRestore) {
            // With deckMode 0 the trailing drawn codes are compared after trimming, in order,
            // matching how applyFullState builds the hand.
            if (state.deckMode() == 0) {
                int[] trimmedHand;
                int[] allCards = state.hands[0];
                trimmedHand = allCards;
                if (state.deckMode() == 0) {
                    int drawCount = state.drawCount;
                    if (drawCount > 0) {
                        trimmedHand = Arrays.copyOfRange(allCards, 0, allCards.length - drawCount);
                    }
                }
                shouldRestore = !handMatches(getHand(0), trimmedHand);
            } else if (state.player == 0) {
                int[] hand = state.hands[0];
                for (int i : hand) {
                    Tile tile = TileUtils.tile(i);
                    boolean found = false;
                    for (CardView cardView : getHand(0)) {
                        if (TileUtils.same(cardView.tile, tile)) {
                            found = true;
                            break;
                        }
                    }
                    shouldRestore = !found;
                    if (!found) {
                        break;
                    }
                }
            } else {
                int[] hand = state.hands[0];
                shouldRestore = !handMatches(getHand(0), hand);
            }

            // verify card positions
            if (!shouldRestore) {
                int mode = state.mode;
                int[] counts = state.counts;
                // Only the seats that take part in this seat count are compared with the state's
                // counts.
                if (mode == 2) {
                    shouldRestore = counts[2] != getHand(2).size();
                } else {
                    if (mode == 3) {
                        shouldRestore = counts[2] != getHand(2).size() || counts[1] != getHand(1).size();
                    } else {
                        shouldRestore = mode == 4 && (
                                counts[2] != getHand(2).size()
                                        || counts[1] != getHand(1).size()
                                        || counts[3] != getHand(3).size()
                        );
                    }
                }
            }
        }
        if (shouldRestore) {
            handler.removeCallbacksAndMessages(null);
            applyFullState(state);
        }

        if (state.type.equals(GameState.MessageType.DROP_DRAW)) {
            state.deckMode();
            int[] deckDraw;
            // With deckMode 0 the drawn tiles are the last drawCount codes of the local hand;
            // otherwise they are drawCount face-down placeholders.
            if (state.deckMode() == 0) {
                int[] hand = null;
                deckDraw = hand;
                if (state.deckMode() == 0) {
                    int drawCount = state.drawCount;
                    if (drawCount > 0) {
                        int[] allCards = state.hands[0];
                        deckDraw = Arrays.copyOfRange(allCards, allCards.length - drawCount, allCards.length);
                    } else {
                        deckDraw = new int[0];
                    }
                }
            } else {
                deckDraw = new int[state.drawCount];
                Arrays.fill(deckDraw, -1);
            }
            int drawer = state.player;
            int[] drawData = state.played;
            int[] draws = deckDraw;
            int mode = state.deckMode();
            // played holds the placed tile code at index 0 and the model zone at index 2.
            Tile drawnTile = TileUtils.tile(drawData[0]);
            if (drawData[1] >= 0) {
                TileUtils.tile(drawData[1]);
            }
            int targetZone = drawData[2];

            CardView targetCard;
            ArrayList<CardView> hand = getHand(drawer);

            // The local seat moves the exact matching view; an opponent's last view is moved and
            // then given the played face.
            if (drawer == 0) {
                targetCard = null;
                for (CardView cardView : hand) {
                    if (TileUtils.same(cardView.tile, drawnTile)) {
                        targetCard = cardView;
                        hand.remove(cardView);
                        break;
                    }
                }
            } else {
                targetCard = hand.get(hand.size() - 1);
                hand.remove(targetCard);
            }
            if (targetCard != null) {
                targetCard.tile = drawnTile;
                targetCard.setHighlighted(true);
                getHand(5).add(targetCard);
                game.place(targetZone, drawnTile);
                layoutZoneAnimated(drawer, true);
                layoutZoneAnimated(5, true);
                notifyCardEvent(CardEvent.PLAY_CARD);
                invalidate();
            }
            // Draws start 300 ms after the play and follow every 300 ms; only deckMode 0 passes a
            // face tile to the runnable.
            if (draws != null && draws.length != 0) {
                for (int i = 0; i < draws.length; i++) {
                    Tile tile2 = null;
                    if (mode == 0) {
                        tile2 = TileUtils.tile(draws[i]);
                    }

                    DrawRunnable runnable = new DrawRunnable(mode, 0, this, tile2);
                    handler.postDelayed(runnable, (i + 1) * 300);
                }
            }
            // After the local player's play any lifted tile and its targets are stale.
            if (state.player == 0) {
                candidateTargets = null;
                selectedCardView = null;
            }

        } else if (state.type.equals(GameState.MessageType.DRAW)) {
            // The first draw runs at once and the rest follow every 300 ms; each reads the hand
            // size when it runs.
            for (int i = 0; i < state.drawCount; i++) {
                handler.postDelayed(() -> {
                    drawFromDeck(DominoGameView.this, state);
                }, i * 300);
            }
        }

        // At the end of a game, opponents' tiles are revealed only after the last draw animation,
        // (drawCount + 1) × 300 ms later.
        if (state.drawCount > 0 && state.done) {
            handler.postDelayed(() -> applyHandsFromState(DominoGameView.this, state), (state.drawCount + 1) * 300);
        } else {
            applyHandsFromState(DominoGameView.this, state);
        }
        if (!state.done) {
            // The turn highlight waits at least 300 ms, or drawCount × 300 ms; with 3 draws that
            // is 900 ms.
            handler.postDelayed(() -> {
                highlightTurn(state.turn);
            }, Math.max(300, state.drawCount * 300));
        }
    }

    /**
     * Highlights the seat whose turn it is: on the opening move the local hand shows only its
     * highest double, the local seat otherwise marks playable tiles, and other seats light all
     * their tiles; every other seat is cleared.
     */
    public final void highlightTurn(int turn) {
        int[] zones = { 0, 3, 2, 1 };
        for (int i : zones) {
            DominoGame game2 = game;
            if (turn == 0 && i == 0 && game2.canDraw() && myTurn) {
                markPlayableCards();
            } else {
                for (CardView cardView : getHand(i)) {
                    if (i == turn) {
                        cardView.setHighlighted(turn != 0 || game2.isPlayable(cardView.tile));
                    } else {
                        cardView.setHighlighted(false);
                    }
                }
            }
        }
        // Input is enabled exactly when the turn belongs to seat 0.
        interactive = turn == 0;
        invalidate();
    }
}
