package plugin;

import com.renlevik.plugin.moxi.MoxiActivity;

import model.MatchInfo;

/** Asks the server for the call off the main thread (MoxiActivity.startCall). */
public final class CallRequestTask implements Runnable {

    private final MoxiActivity activity;
    private final String matchId;
    private final boolean actAsTest;
    private final boolean isVideo;
    private final String matchKey;
    private final String matchName;
    private final MatchInfo match;

    public CallRequestTask(MoxiActivity activity, String matchId, boolean actAsTest, boolean isVideo,
                           String matchKey, String matchName, MatchInfo match) {
        this.activity = activity;
        this.matchId = matchId;
        this.actAsTest = actAsTest;
        this.isVideo = isVideo;
        this.matchKey = matchKey;
        this.matchName = matchName;
        this.match = match;
    }

    @Override
    public void run() {
        MoxiActivity.startCall(activity, matchId, actAsTest, isVideo, matchKey, match);
    }
}
