package com.renlevik.plugin.voicemate;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

/** When the voice mate's history changes, the screen's menu is built again. */
public final class ToggleObserver implements Observer<ArrayList<String>> {

    private final AppCompatActivity activity;
    private final int kind;

    public ToggleObserver(AppCompatActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(ArrayList<String> lines) {
        activity.invalidateOptionsMenu();
    }
}
