package gf;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.profile.MatchActivity;

import base.ResultCallback;

import common.utils.ForwardUtils;
import common.utils.NavigationUtils;

/**
 * A picture put into the match screen's message field by the keyboard: once it is saved as a
 * chat picture (code 0, its name), the chat with the buddy opens with it and the match screen
 * closes.
 */
public final class MatchPictureCallback implements ResultCallback {

    private final MatchActivity activity;
    private final Buddy buddy;

    public MatchPictureCallback(MatchActivity activity, Buddy buddy) {
        this.activity = activity;
        this.buddy = buddy;
    }

    @Override
    public void onUpdate(int code, Object result) {
        if (code == 0 && result != null) {
            ForwardUtils.openChat(activity, buddy, String.valueOf(result));
            NavigationUtils.finishActivity(activity);
        }
    }
}
