package com.dravorio.dominoes;

/**
 * One message of the game server about a table, as a DominoGameView shows it. Seats are counted
 * from the own seat (0) round the table; tiles are codes as in b0.TileUtils.
 */
public class GameState {

    /** What the message reports. */
    public enum MessageType {
        INIT, RECONNECT, ERROR, DROP_DRAW, DRAW, UPDATE
    }

    public MessageType type = MessageType.UPDATE;
    /** Number of players at the table (2 to 4). */
    public int mode;
    /** 1 while the own player is to move. */
    public int turnState;
    /** Seat to move next. */
    public int turn;
    /** The all-fives rules (spinner, scored ends) rather than the draw game. */
    public boolean reset;
    /** Seat the message is about: who played or drew. */
    public int player;
    /** The play: tile code, the tile it was set against (or -1), board end. */
    public int[] played = {-1, -1, 0};
    /** Tile codes per seat; only seat 0, and seats shown at the end of a game, are known. */
    public int[][] hands = new int[4][];
    /** Tiles held per seat. */
    public int[] counts = new int[4];
    /** Tiles left in the pile. */
    public int poolSize;
    /** The board in the order played: {tile code, tile set against or -1, board end}. */
    public int[][] board = new int[0][];
    /** Tiles drawn with this message. */
    public int drawCount;
    /** The game is over. */
    public boolean done;
    /** 0 when the own drawn tiles are listed at the end of hands[0], 1 when they are not. */
    public int deck;

    public final int deckMode() {
        return deck;
    }
}
