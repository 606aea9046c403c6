package vg;

/**
 * A round of the brain battle: when each player stopped the clock (ms after the round began, -1 not yet),
 * the partner's on the left, mine on the right; finished once both did.
 */
public class FlipResult {

    public final int round;
    public final int flipLeft;
    public final int flipRight;
    public final boolean finished;

    public FlipResult(int round, int flipLeft, int flipRight) {
        this.round = round;
        this.flipLeft = flipLeft;
        this.flipRight = flipRight;
        this.finished = flipLeft >= 0 && flipRight >= 0;
    }

    /** 1: I won the round (stopped nearer to the target), -1: the partner did, 0: a draw or not finished. */
    public int winner(int targetMs) {
        if (!finished) {
            return 0;
        }
        return Integer.signum(Math.abs(flipLeft - targetMs) - Math.abs(flipRight - targetMs));
    }
}
