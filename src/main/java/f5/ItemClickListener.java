package f5;

import com.dravorio.dominoes.DominoGameView;
import com.dravorio.dominoes.GameActions;

/**
 * Hands a DominoGameView's card events (dealt, selected, played) to the game that owns the view.
 */
public class ItemClickListener implements DominoGameView.CardListener {
    public final GameActions owner;

    public ItemClickListener(GameActions owner) {
        this.owner = owner;
    }
}
