package com.melrabex.chatroulette.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import app.dialog.ShoutDialog;

import com.velbetro.sayhi.R;

/**
 * The older home's dialogs to talk to the people nearby.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /** Speaking to everyone nearby is the shout. */
    public static Dialog createSpeakDialog(Activity activity) {
        return new ShoutDialog(activity);
    }

    /** Talking by voice happens in a chat: the dialog says how. */
    public static Dialog createVoiceCallDialog(Activity activity) {
        return new AlertDialog.Builder(activity).setMessage(R.string.tutor_hint_voice)
                .setPositiveButton(R.string.ok, null).create();
    }
}
