package vg;

/** What the brain-battle partner is doing: LEFT when it left the battle. */
public class PeerStatus {

    public static final int LEFT = 0;

    public final int state;

    public PeerStatus(int state) {
        this.state = state;
    }
}
