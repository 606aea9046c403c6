package com.velbetro.sayhi.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velbetro.sayhi.R;

/**
 * The hold-to-talk overlay (speaker, microphone, hint, timer) laid over a screen's root.
 */
public final class RecordOverlay {

    private RecordOverlay() {
    }

    public static View create(Activity activity, ViewGroup root) {
        final View v = activity.getLayoutInflater().inflate(R.layout.recorder_new, root, false);
        root.addView(v);
        return v;
    }
}
