package tg;

import vg.MatchInfo;

/** One battle of a brain-battle screen: the channel the two players share and who the partner is. */
public abstract class MatchSession {

    /** The partner, once known. */
    public MatchInfo matchInfo;
    protected String channelId;

    public String getChannelId() {
        return channelId;
    }

    /** The call's id as invites and cancels name it: the room the two share. */
    public String getSessionId() {
        return channelId;
    }

    /** Shows who the partner is. */
    public abstract void applyMatchInfo(MatchInfo info);

    /** Both players are in (true): the battle can start; false: it waits. */
    public abstract void setReady(boolean ready);
}
