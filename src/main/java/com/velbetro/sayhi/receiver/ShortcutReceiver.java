/*
 * Listens for broadcasts and, when the action equals "shortcut_created", shows a short success
 * toast centered vertically.
 */
package com.velbetro.sayhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.velbetro.sayhi.R;

/**
 * Shows a confirmation toast once a home screen shortcut has been created.
 */
public class ShortcutReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // A null action makes equals throw here; the catch below prints the exception so the
            // receiver does not crash.
            if (intent.getAction().equals("shortcut_created")) {
                Toast toast = Toast.makeText(context,R.string.action_succeed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0,0);
                toast.show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
