package com.velbetro.sayhi.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.util.ArrayList;

/**
 * The chat room's stamp panel under the input: the stamps added (a plug-in's pick, 1514, or one
 * added while the room is open), each sent to the room when tapped; it opens and closes with the
 * plus button.
 */
public class InputPanel {

    private final Activity activity;
    private final EditText input;
    private final LinearLayout panel;
    private final ArrayList<String> items = new ArrayList<>();

    public InputPanel(Activity activity, EditText input, View footer, boolean stamps) {
        this.activity = activity;
        this.input = input;
        panel = new LinearLayout(activity);
        panel.setVisibility(View.GONE);
        ((android.view.ViewGroup) footer).addView(panel);
    }

    public boolean isShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (isShowing()) {
            panel.setVisibility(View.GONE);
        } else {
            AppUtils.hideKeyboard(activity, input);
            panel.setVisibility(View.VISIBLE);
        }
    }

    /** A stamp added to the panel; tapping it hands it to the screen as picked content. */
    public void addItem(String stamp) {
        if (stamp == null || items.contains(stamp)) {
            return;
        }
        items.add(stamp);
        final TextView v = new TextView(activity);
        v.setText(R.string.plugin_animation);
        v.setPadding(16, 16, 16, 16);
        v.setOnClickListener(x -> {
            if (activity instanceof com.melrabex.chatroulette.listeners.ContentListener) {
                ((com.melrabex.chatroulette.listeners.ContentListener) activity).onContentSelected(stamp);
            }
        });
        panel.addView(v);
    }

    /** A picture or stamp picked for the panel (994): a stamp is added. */
    public void onPickResult(android.content.Intent data) {
        addItem(data.getStringExtra("chrl.dt"));
    }
}
