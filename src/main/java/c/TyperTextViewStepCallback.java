package c;

import android.os.Handler;
import android.os.Message;

import ai.enigma.custom.TyperTextView;

/** The typing step handler of a TyperTextView: message 1895 appends the next chunk. */
public final class TyperTextViewStepCallback implements Handler.Callback {

    private final TyperTextView view;

    public TyperTextViewStepCallback(TyperTextView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1895) return false;
        TyperTextView.advance(view);
        return true;
    }
}
