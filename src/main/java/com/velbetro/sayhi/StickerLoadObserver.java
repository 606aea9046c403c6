package com.velbetro.sayhi;

import android.content.Context;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.velbetro.sayhi.chatview.SmileyPanel;

import common.utils.AppUtils;

import org.json.JSONArray;

/**
 * The sticker pack's loading: once it is here (100) the pack joins the chat's smiley packs (once)
 * and the dialog closes; a failure (-1) says so.
 */
class StickerLoadObserver implements Observer<Integer> {
    private final AnimListActivity.StickerLoadDialogFragment dialog;
    private final String sticker;
    private final String name;
    private final TextView message;

    StickerLoadObserver(AnimListActivity.StickerLoadDialogFragment dialog, String sticker, String name, TextView message) {
        this.dialog = dialog;
        this.sticker = sticker;
        this.name = name;
        this.message = message;
    }

    @Override
    public void onChanged(Integer progress) {
        final Context c = dialog.getContext();
        if (progress == null || c == null) {
            return;
        }
        if (progress < 0) {
            message.setText(R.string.error_try_later);
            return;
        }
        message.setText(progress + "%");
        if (progress < 100) {
            return;
        }
        final String pkg = sticker.contains(".") ? sticker : "com.renlevik.plugin." + sticker;
        JSONArray packs = SmileyPanel.loadSmileys(c);
        if (packs == null) {
            packs = new JSONArray();
        }
        if (!packs.toString().contains("\"" + pkg + "\"")) {
            packs.put(pkg);
            SmileyPanel.saveSmileys(c, packs.toString());
        }
        AppUtils.showToast(c, R.string.saved);
        dialog.dismissAllowingStateLoss();
    }
}
