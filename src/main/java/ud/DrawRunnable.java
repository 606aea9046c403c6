package ud;

import com.dravorio.dominoes.DominoGameView;

/**
 * One tile drawn from the pile into a seat's hand after a play; the face is known (deck mode 0)
 * or null, and the tile then stays as it was.
 */
public class DrawRunnable implements Runnable {
    private final int deckMode;
    private final int zone;
    private final DominoGameView view;
    private final Tile face;

    public DrawRunnable(int deckMode, int zone, DominoGameView view, Tile face) {
        this.deckMode = deckMode;
        this.zone = zone;
        this.view = view;
        this.face = face;
    }

    @Override
    public void run() {
        DominoGameView.drawToHand(view, zone, deckMode == 0 ? face : null);
    }
}
