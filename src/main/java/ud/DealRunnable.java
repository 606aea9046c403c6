package ud;

import com.dravorio.dominoes.DominoGameView;

/**
 * One round of the opening deal: gives a tile from the pile to every seat, the own one face up.
 */
public class DealRunnable implements Runnable {
    private final DominoGameView view;
    private final int mode;
    private final int sortPos;
    private final Tile tile;
    private final int cardOffset;
    private final int[] hand;
    private final boolean isLastCard;
    private final int turnOffset;

    public DealRunnable(DominoGameView view, int mode, int sortPos, Tile tile, int cardOffset, int[] hand, boolean isLastCard, int turnOffset) {
        this.view = view;
        this.mode = mode;
        this.sortPos = sortPos;
        this.tile = tile;
        this.cardOffset = cardOffset;
        this.hand = hand;
        this.isLastCard = isLastCard;
        this.turnOffset = turnOffset;
    }

    @Override
    public void run() {
        DominoGameView.dealAnimated(view, mode, sortPos, tile, cardOffset, hand, isLastCard, turnOffset);
    }
}
