package com.dravorio.dominoes;

/** The points of each seat at the end of a game, in seat order. */
public class ScoreBoard {
    public final int[] scores;

    public ScoreBoard(int[] scores) {
        this.scores = scores;
    }
}
