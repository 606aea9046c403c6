/*
 * Second half of the background download, run on the UI thread by ChatRoomActivity$14. It decodes
 * the saved file and keeps the bitmap in backgroundBitmap so onDestroy can recycle it, then sets
 * it as the layout's background.
 */
package com.velbetro.sayhi.chatroom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

final class ChatRoomActivity$14$1 implements Runnable {
    final ChatRoomActivity$14 task;
    ChatRoomActivity$14$1(ChatRoomActivity$14 o) {
        task = o;
    }

    @Override
    public final void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(task.path);
        task.activity.backgroundBitmap = bitmap;
        task.layout.setBackgroundDrawable(new BitmapDrawable(
                task.activity.getResources(), task.activity.backgroundBitmap));
    }
}
