package com.renlevik.plugin.moxi;

import android.content.Context;
import android.widget.TextView;

import com.velbetro.sayhi.R;

import effect.EffectItem;

import live.aha.ui.EffectPopup;

/**
 * The video call's effect choices over the bottom bar: the default (no effect) and the picture
 * effects the app knows, applied to my feed (the peer is told through updateEffectForFeed).
 */
final class FilterPopup extends EffectPopup {

    private static final int[] LABELS = {R.string.effect_default, R.string.effect_gray, R.string.effect_lomo,
            R.string.effect_old, R.string.effect_sharpen};
    private static final String[] SHADERS = {null, "gray", "lomo", "old", "sharpen"};

    FilterPopup(Context context, final MoxiChatActivity activity) {
        super(context, activity.findViewById(R.id.layout_bottom));
        for (int i = 0; i < LABELS.length; i++) {
            final TextView choice = new TextView(context);
            choice.setText(LABELS[i]);
            choice.setPadding(24, 24, 24, 24);
            final EffectItem item = SHADERS[i] == null ? null : new EffectItem(0, SHADERS[i], null);
            choice.setOnClickListener(v -> {
                MoxiChatActivity.updateEffectForFeed(activity, false, item);
                toggle();
            });
            content.addView(choice);
        }
        toggle();
    }
}
