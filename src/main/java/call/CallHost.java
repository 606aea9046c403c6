package call;

import live.alohanow.GameState;

/** The screen a match call runs on: told when the partner is connected and when the call ends. */
public interface CallHost {

    void onMatched();

    void onCallEnded();

    String getChannelId();

    GameState getCallManager();
}
