/*
 * Drives hold-to-record on the voice/send button. A press checks audio permission and the network,
 * shows the recorder overlay, locks the orientation, starts recording into a new file and starts
 * the timer messages. Moving onto the speaker image arms cancel, and moving off it disarms cancel.
 * A release or cancel stops the recorder, hides the overlay, restores the orientation and resets
 * the visuals. Whether the clip is kept is signalled by ChatInputBar.recording, and this listener
 * consumes touches only while the text field is empty.
 */
package com.velbetro.sayhi.chatview;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;

import app.util.Logger;
import common.utils.AppUtils;
import common.utils.PermissionUtils;

class RecordTouchListener implements View.OnTouchListener{
    /**
     * Screen rectangle of the speaker image. It is measured on the first move of a gesture and
     * cleared on release, so each gesture measures it again.
     */
    private Rect recordArea;
    /**
     * Result of the last press's network check; move and release events only clear touchActive
     * when it is false.
     */
    private boolean canRecord;
    /**
     * Overlay children, looked up once when the overlay is first inflated and reused by later
     * gestures.
     */
    private ImageView speakerBkg;
    private ImageView micIcon;
    private  TextView hintText;
    final private ChatInputBar bar;
    final private ChatActivity activity;

    RecordTouchListener(ChatInputBar chatInputBar, ChatActivity activity) {
        bar = chatInputBar;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With text present the touch is declined, so the button's other handling receives it
        // instead.
        if(bar.editText.getText().length()> 0){
            return false;
        }
        switch(event.getActionMasked()){
        case MotionEvent.ACTION_DOWN:
            // Without audio permission the touch is declined and touchActive is cleared, so no
            // later release tries to stop a recording.
            if (!PermissionUtils.checkAudioPermission(bar.activity)) {
                bar.touchActive = false;
                return false;
            }
            // Returning true keeps the gesture, so its move and up events still arrive here, where
            // canRecord false only clears touchActive.
            if(!(canRecord = AppUtils.isNetworkAvailable(bar.activity))){
                AppUtils.showToast(activity, R.string.error_network_not_available);
                return true;
            }
            bar.activity.getContactService();
            if(bar.recorderView == null){
                bar.recorderView = ChatInputBar.addRecorderView(activity, bar.container);
                this.speakerBkg = (ImageView) bar.recorderView.findViewById(R.id.iv);
                this.micIcon = (ImageView) bar.recorderView.findViewById(R.id.iv_mic);
                this.hintText = (TextView) bar.recorderView.findViewById(R.id.tv_hint);
            }else{
                bar.recorderView.setVisibility(View.VISIBLE);
            }
            
            TextView tv = (TextView) bar.recorderView.findViewById(R.id.tv_timer);
            // Resets the counter that updateRecordTimer increments each second.
            tv.setText("0\"");
            
            
            
            // lock the orientation while recording
            bar.savedOrientation = bar.activity.getRequestedOrientation();
            // Pins the orientation the screen currently has, so it cannot rotate during the
            // gesture; an undefined orientation maps to NOSENSOR.
            int current = bar.activity.getResources().getConfiguration().orientation;
            if (current == Configuration.ORIENTATION_LANDSCAPE) {
                bar.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else if(current == Configuration.ORIENTATION_PORTRAIT){
                bar.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                bar.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
            // recording true means a release keeps the clip; touchActive marks this gesture as
            // owning a running recording.
            bar.recording = true;
            bar.touchActive = true;

            // A new file path is stored in ActivityHelper.cachedPath before recording starts into it.
            ActivityHelper.cachedPath = ProtocolParser.buildIlbcFileName(bar.activity);
            // Remembers the mic image shown while recording is armed; it is nulled when the
            // gesture moves into cancel.
            bar.savedMicDrawable = micIcon.getDrawable();
            bar.activity.mediaRecorder.startRecording(bar.activity, ActivityHelper.cachedPath);
            // 332: record timer tick
            bar.activity.getMessageHandler().sendEmptyMessageDelayed(332, 1000L);
            final Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.rotate);
            speakerBkg.startAnimation(animation);
            try{
                IMWrap.getInstance().sendTypingStatus(bar.activity, bar.activity.buddy.getId(), true);
            }catch(Exception ignore){}
            break;
        // Extra fingers are consumed without touching the recording state.
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            break;
        default:
            // ACTION_UP, ACTION_CANCEL and any other single-pointer action
            if(!canRecord){
                bar.touchActive = false;
                break;
            }
            // Declines a release for a gesture that did not start a recording, for example one
            // denied for permission.
            if(!bar.touchActive){
                return false;
            }
            bar.touchActive = false;
            try{
                if(bar.recorderView == null){
                    break;
                }
                // A system cancel forces the cancelled state before the recorder is stopped.
                if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    bar.recording = false;
                }
                bar.activity.getMessageHandler().removeMessages(332);
                bar.activity.mediaRecorder.stopRecording();

                bar.recorderView.setVisibility(View.GONE);
                
            // The overlay is reset to its normal icons and hint only after a cancelled gesture, so
            // the next press starts from the default look.
            if(!bar.recording){
                
                micIcon.setBackgroundResource(R.drawable.speaker_record);
                micIcon.setImageResource(R.drawable.speaker_mic_clip);

                hintText.setText(R.string.talk_slide_to_cancel);
                speakerBkg.setImageResource(R.drawable.speaker_bkg_normal);
                micIcon.getDrawable().setLevel(0);
            }    
            bar.activity.setRequestedOrientation(bar.savedOrientation);
            speakerBkg.getAnimation().cancel();
            speakerBkg.clearAnimation();
                
            // Cleared so the next gesture measures the speaker area again.
            recordArea = null;
                
            }catch(Exception e){
                Logger.error("ViewHelperChat","exception in action up" , e);
            }
            break;
        // Handled here even though it follows default, because a switch jumps to the matching
        // label regardless of order.
        case MotionEvent.ACTION_MOVE:
            if(!canRecord){
                bar.touchActive = false;
                break;
            }
            if(!bar.touchActive){
                return false;
            }
            if(recordArea == null){
                recordArea = new Rect();
                speakerBkg.getGlobalVisibleRect(recordArea);
            }else{
                // A zero width means the first measurement found nothing visible, so it is taken
                // again.
                if(recordArea.width() == 0){
                    speakerBkg.getGlobalVisibleRect(recordArea);
                }
            }
            // Raw coordinates are screen coordinates, matching the global rectangle from
            // getGlobalVisibleRect.
            boolean in = recordArea.contains((int) event.getRawX(),
                    (int) event.getRawY());

            // sliding onto the speaker area cancels the recording
            if (in) {
                // Entering the area arms cancel only once per entry; the images and hint switch to
                // their cancel look.
                if (bar.recording) {
                    bar.savedMicDrawable = null;
                    bar.recording = false;
                    micIcon.setImageResource(R.drawable.speaker_cancel);
                    micIcon.setBackgroundDrawable(null);
                    speakerBkg.setImageResource(R.drawable.speaker_bkg_selected);
                    
                    hintText.setText(R.string.talk_release_cancel);
                }
            } else {
                // Leaving the area disarms cancel and restores the recording look and hint.
                if(!bar.recording){
                    micIcon.setImageResource(R.drawable.speaker_mic_clip);
                    micIcon.setBackgroundResource(R.drawable.speaker_record);
                    speakerBkg.setImageResource(R.drawable.speaker_bkg_normal);

                    bar.recording = true;
                    hintText.setText(R.string.talk_slide_to_cancel);
                    bar.savedMicDrawable = micIcon.getDrawable();
                }
            }
            break;
        }
        return true;
    }
    
}
