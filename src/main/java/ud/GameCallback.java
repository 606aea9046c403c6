package ud;

import com.dravorio.dominoes.DominoGameView;
import com.dravorio.dominoes.GameActions;

/**
 * Hands a DominoGameView's moves (a tile played to a board end) to the game that owns the view.
 */
public class GameCallback implements DominoGameView.GameListener {
    public final GameActions owner;

    public GameCallback(GameActions owner) {
        this.owner = owner;
    }
}
