/*
 * Treats press-and-hold on the send button as voice recording while the text field is empty. A
 * press checks permission and network, shows the recording overlay and starts recording into the
 * file named by ChatHelper.recordPath. Sliding over the speaker image switches to the cancel
 * state, and sliding off switches back. On release or cancel, recording stops, and
 * ChatRoomActivity$9.onRecordComplete sends or deletes the clip according to recordInRange.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ui.RecordOverlay;

import common.utils.AppUtils;
import common.utils.ErrorLog;

final class ChatRoomActivity$13 implements View.OnTouchListener {
    /**
     * micImage, hintText and speakerImage are looked up once, when the overlay is first created,
     * and reused afterwards, since the overlay is then only hidden and shown.
     */
    private ImageView micImage;
    private TextView hintText;
    /**
     * Read on the press and reused by the move and release steps of the same gesture; when it is
     * false, those steps only clear talkStarted.
     */
    private boolean networkAvailable;
    /**
     * On-screen rectangle of the speaker image, measured on the first move and set back to null on
     * release, so each gesture measures it again.
     */
    private Rect touchBounds;
    final ChatRoomActivity activity;
    final Activity recordContext;
    final Activity context;
    private ImageView speakerImage;
    ChatRoomActivity$13(ChatRoomActivity activity,
                        Activity context, Activity context2) {
        this.activity = activity;
        this.context = context;
        recordContext = context2;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // With text present, the touch is left to the button, so the click reaches
        // ChatRoomActivity.onClick and sends the text instead of recording.
        if (activity.inputText.getText().length() > 0) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without record permission the gesture is refused, and talkStarted stays false,
                // so later moves and the release do nothing.
                if (!AppUtils.checkRecordPermission(context, activity.permissionHelper)) {
                    activity.talkStarted = false;
                    return false;
                }
                networkAvailable = AppUtils.isNetworkAvailable(activity);
                if (networkAvailable) {
                    activity.initRecorder();
                    if (activity.recordingView == null) {

                        activity.recordingView = RecordOverlay.create(context, activity.rootLayout);
                        speakerImage = activity.recordingView.findViewById(R.id.iv);
                        micImage = activity.recordingView.findViewById(R.id.iv_mic);
                        hintText = activity.recordingView.findViewById(R.id.tv_hint);
                    } else {
                        activity.recordingView.setVisibility(View.VISIBLE);
                    }

                    final TextView recordTimer = activity.recordingView.findViewById(R.id.tv_timer);
                    recordTimer.setText("0\"");
                    // Recording starts in range, so a release without sliding sends the clip.
                    // savedMicDrawable gives ChatRoomActivity$9$1 the drawable on which it shows
                    // the volume level.
                    activity.recordInRange = true;
                    activity.talkStarted = true;
                    ChatHelper.recordPath = ProtocolParser.buildIlbcFileName(recordContext);
                    activity.savedMicDrawable = micImage.getDrawable();
                    activity.recorder.startRecording(recordContext, ChatHelper.recordPath);

                    // Message 332 is posted one second after the start and is removed again on
                    // release.
                    activity.m_handler.sendEmptyMessageDelayed(332,
                            1000);
                    Animation animation = AnimationUtils
                            .loadAnimation(v.getContext(), R.anim.rotate);
                    speakerImage.startAnimation(animation);
                } else {
                    AppUtils.toast(context,
                            R.string.error_network_not_available);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!networkAvailable) {
                    activity.talkStarted = false;
                    break;
                }
                if (!activity.talkStarted) {
                    return false;
                }

                // The rectangle is measured again while its width is 0, as when the overlay was
                // not yet laid out at the first move.
                if (touchBounds == null) {
                    touchBounds = new Rect();
                    speakerImage.getGlobalVisibleRect(touchBounds);
                } else {
                    if (touchBounds.width() == 0)
                        speakerImage.getGlobalVisibleRect(touchBounds);
                }

                // The raw pointer position is tested against the speaker image. Both branches act
                // only on a change of zone, guarded by recordInRange, so repeated moves within one
                // zone leave the images alone.
                if (touchBounds.contains((int) event.getRawX(),
                        (int) event.getRawY())) {
                    // over the speaker image: releasing now cancels the recording
                    if (activity.recordInRange) {
                        // Clearing savedMicDrawable stops ChatRoomActivity$9$1 from updating the
                        // level while the cancel image shows.
                        activity.savedMicDrawable = null;
                        activity.recordInRange = false;
                        micImage.setImageResource(R.drawable.speaker_cancel);
                        micImage.setBackgroundDrawable(null);
                        speakerImage.setImageResource(R.drawable.speaker_bkg_selected);
                        hintText.setText(R.string.talk_release_cancel);
                    }

                } else if (!activity.recordInRange) {
                    micImage.setImageResource(R.drawable.speaker_mic_clip);
                    micImage.setBackgroundResource(R.drawable.speaker_record);
                    speakerImage.setImageResource(R.drawable.speaker_bkg_normal);
                    activity.recordInRange = true;
                    hintText.setText(R.string.talk_slide_to_cancel);
                    activity.savedMicDrawable = micImage.getDrawable();
                }
                break;
            // Extra fingers are ignored, and returning true keeps them from the button's own
            // handling.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            // Covers ACTION_UP, ACTION_CANCEL and any other unlisted action ending the hold.
            default:
                if (!networkAvailable) {
                    activity.talkStarted = false;
                    break;
                }
                if (!activity.talkStarted) {
                    return false;
                }
                try {
                    if (activity.recordingView != null) {
                        // A cancelled gesture counts as out of range, so the clip is deleted, not
                        // sent. recordInRange is settled before stopRecording because
                        // ChatRoomActivity$9.onRecordComplete reads it to choose between sending
                        // and deleting.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            activity.recordInRange = false;
                        }
                        activity.m_handler.removeMessages(332);
                        activity.recorder.stopRecording();
                        activity.recordingView.setVisibility(View.GONE);

                        // After a cancel, the overlay images and hint go back to their normal
                        // state, so the next press starts from it.
                        if (!activity.recordInRange) {
                            micImage.setBackgroundResource(R.drawable.speaker_record);
                            micImage.setImageResource(R.drawable.speaker_mic_clip);
                            hintText.setText(R.string.talk_slide_to_cancel);
                            speakerImage.setImageResource(R.drawable.speaker_bkg_normal);
                            micImage.getDrawable().setLevel(0);
                        }
                        speakerImage.getAnimation().cancel();
                        speakerImage.clearAnimation();
                        touchBounds = null;
                    }
                } catch (Exception e) {
                    ErrorLog.log("ChatRoomActivity",
                            "exception in action up", e);
                }
                break;
        }

        // Returning true for handled actions keeps the button from also treating the hold as a
        // click.
        return true;
    }
}
