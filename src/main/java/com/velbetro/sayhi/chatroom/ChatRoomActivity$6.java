/*
 * Finishes one figure move started by moveFigure. It records the reached top-left position, then
 * either starts the next queued target for the same member or settles the figure. Settling stops
 * the frame animation, moves the layout margins to the target and makes the figure clickable
 * again. For the own figure, it also stores and reports the position.
 */
package com.velbetro.sayhi.chatroom;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.velbetro.sayhi.ServiceBridge;

import java.util.ArrayList;

final class ChatRoomActivity$6 implements Animation.AnimationListener {
    final ChatRoomActivity activity;
    final String tag;
    final int targetX;
    final int targetY;
    final AnimationDrawable frames;
    final View figureView;
    ChatRoomActivity$6(ChatRoomActivity activity, String s, int i, int i1, AnimationDrawable frames1, View view) {
        this.activity = activity;
        tag = s;
        targetX = i;
        targetY = i1;
        frames = frames1;
        figureView = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // moveFigure adds the tag and this removes it, so a second end callback for the same tag,
        // before another move starts, does nothing.
        if (activity.movingTags.contains(tag)) {
            activity.movingTags.remove(tag);
            // moveFigure starts another member's next animation from the position stored here.
            activity.lastPositions.put(tag, new int[]{
                    targetX,
                    targetY});

            ArrayList<Integer[]> pendingList = activity.pendingMoves
                    .get(tag);

            // moveFigure stored this target at the head when it started the move, so it is removed
            // here.
            if (pendingList != null && pendingList.size() > 0) {
                new StringBuilder()
                        .append("onAnimation end  name:")
                        .append(animation.getClass().toString())
                        .append(" size:")
                        .append(pendingList.size())
                        .append(" ")
                        .append(pendingList.get(0))
                        .append(" ")
                        .append(pendingList.size() > 1 ? pendingList
                                .get(1) : " none");
                // drop the move that just finished
                pendingList.remove(0);
            }
            if (pendingList != null && pendingList.size() != 0) {
                // continue with the next queued move
                Integer[] next = pendingList.get(0);
                // The false flag makes moveFigure start this target at once instead of queueing
                // it, and keeps it from adding the entry twice. The entry stays at the head until
                // this listener runs again.
                activity.moveFigure(figureView, next[0].intValue(), next[1].intValue(), false);
            } else {
                // no more, just stay still

                frames.stop();
                // Truncated percent of the stage size; for example, targetX 200 on an 800-pixel
                // stage gives 25.
                final int outX = (int) (((float) targetX / activity.stage
                        .getWidth()) * 100);
                final int outY = (int) (((float) targetY / activity.stage
                        .getHeight()) * 100);
                new StringBuilder().append("x/y:").append(targetX)
                        .append(",").append(targetY)
                        .append(" width/height:")
                        .append(activity.stage.getWidth()).append(",")
                        .append(activity.stage.getHeight()).append("outX/outY:")
                        .append(outX).append(",").append(outY);

                // The fill-after translation is replaced by real margins at the target, so the
                // figure stays put and its touch area moves with it.
                figureView.clearAnimation();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) figureView
                        .getLayoutParams();
                lp.leftMargin = targetX;
                lp.topMargin = targetY;
                figureView.setLayoutParams(lp);
                figureView.setClickable(true);
                figureView.setLongClickable(true);

                activity.stage.postInvalidate();
                if (tag.equals(activity.selfId)) {
                    // report our own position in percent of the stage size
                    activity.selfX = targetX;
                    activity.selfY = targetY;

                    ServiceBridge.getInstance().sendChatRoomPosition(activity,
                            activity.roomBuddy.getHiNo(), outX,
                            outY);
                }
                try {
                    if (activity.stage.findViewWithTag(tag) == null) {
                        activity.stage.removeView(figureView);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
}
