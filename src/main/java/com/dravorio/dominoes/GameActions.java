package com.dravorio.dominoes;

import ud.Tile;

/**
 * What the game owning a DominoGameView does with the view's moves and card events.
 */
public interface GameActions {

    /** Plays tile at board end zone; flag says the tile is turned round to match that end. */
    void play(Tile tile, int zone, boolean flag);

    /** A tile was dealt or drawn, selected, or played (for sounds). */
    void onCardEvent(DominoGameView.CardEvent event);

    static void play(GameActions owner, Tile tile, int zone, boolean flag) {
        if (owner != null) {
            owner.play(tile, zone, flag);
        }
    }

    static void onCardEvent(GameActions owner, DominoGameView.CardEvent event) {
        if (owner != null) {
            owner.onCardEvent(event);
        }
    }
}
