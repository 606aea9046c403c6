package c;

import android.os.Handler;
import android.os.Message;

import ai.enigma.custom.AnimHTextView;

/** The typing step handler of an AnimHTextView: message 1895 appends the next chunk. */
public final class AnimHTextViewStepCallback implements Handler.Callback {

    private final AnimHTextView view;
    private final int kind;

    public AnimHTextViewStepCallback(AnimHTextView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1895) return false;
        AnimHTextView.advance(view);
        return true;
    }
}
