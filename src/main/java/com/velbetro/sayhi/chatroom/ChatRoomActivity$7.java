/*
 * Starts the gift flight for a gift message. It reads the current left and top of the sender's
 * figure and of each target figure, then passes them, with the gift drawable and the
 * android.R.id.button2 view, to flyAnimator.flyGift.
 */
package com.velbetro.sayhi.chatroom;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

final class ChatRoomActivity$7 implements Runnable {
    final ChatRoomActivity activity;
    final ArrayList views;
    final Drawable drawable;
    final View anchorView;

    ChatRoomActivity$7(ChatRoomActivity aThis, ArrayList views1, Drawable giftDrawable, View view) {
        activity = aThis;
        views = views1;
        drawable = giftDrawable;
        anchorView = view;
    }

    @Override
    public void run() {
        // toXs[i] and toYs[i] both come from views.get(i), so the arrays stay parallel; an empty
        // list gives empty arrays.
        float[] toXs = new float[views.size()];
        float[] toYs = new float[views.size()];
        for (int i = 0, count = views.size(); i < count; i++) {
            View toV = (View) views.get(i);
            toXs[i] = toV.getLeft();
            toYs[i] = toV.getTop();
        }

        activity.flyAnimator
                .flyGift(
                        drawable,
                        activity.findViewById(android.R.id.button2),
                        anchorView.getLeft(),
                        anchorView.getTop(), toXs,
                        toYs);
    }
}
