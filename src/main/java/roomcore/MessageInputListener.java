package roomcore;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dorraro.voice.BaseChatRoomActivity;

/** Sends the typed message on the keyboard's send action. */
public final class MessageInputListener implements TextView.OnEditorActionListener {
    private final BaseChatRoomActivity activity;

    public MessageInputListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        BaseChatRoomActivity.onInputAction(activity, v, actionId, event);
        return true;
    }
}
