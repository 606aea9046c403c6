package gf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.MatchActivity;

import common.customview.MyEditText;

/**
 * The match screen's first action (2): the message field takes the focus with the keyboard open.
 */
public final class MatchInputFocusTask implements Runnable {

    private final MatchActivity activity;
    private final int action;

    public MatchInputFocusTask(MatchActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 2) {
            final MyEditText input = activity.findViewById(R.id.et);
            input.requestFocus();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
