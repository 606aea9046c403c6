/*
 * Passes an avatar-load notification back to the UI thread. When notifyTask reports type 0, it
 * posts an AvatarRunnable that loads the stored url into the stored view again.
 */
package com.velbetro.sayhi.chatview;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.ITaskCallback;

class AvatarCallback extends ITaskCallback.Stub {
    final AppCompatActivity activity;
    final ImageView view;
    final String url;

    AvatarCallback(AppCompatActivity a,ImageView v, String url){
    this.activity = a;
    this.view = v;
    this.url = url;

}

@Override
public void notifyTask(int type, String result) {
        if (type == 0) {
        activity.runOnUiThread(new AvatarRunnable(this));
        }
        }
        }
