package tg;

import vg.FlipResult;
import vg.PeerStatus;

/** The screen a brain-battle call runs on: told how the call goes, the rounds' results and the partner's state. */
public interface CallEventListener {

    CallSession getCallSession();

    String getChannelId();

    void onCallStarted();

    void onCallConnected();

    void addCallListener(CallSession.CallSessionListener listener);

    void onCallFailed();

    void onCallHangUp();

    void onFlipResult(FlipResult result);

    void onRemotePeerUpdate(PeerStatus status);
}
