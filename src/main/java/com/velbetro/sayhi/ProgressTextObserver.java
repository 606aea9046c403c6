package com.velbetro.sayhi;

import android.widget.TextView;

import androidx.lifecycle.Observer;

/** Shows a pack's download progress as "done/total". */
class ProgressTextObserver implements Observer<int[]> {
    private final TextView view;
    private final int action;

    ProgressTextObserver(TextView view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void onChanged(int[] progress) {
        if (progress != null && progress.length == 2) {
            view.setText(progress[0] + "/" + progress[1]);
        }
    }
}
