/*
 * Wires up the chat input row. The constructor finds the text field and the combined voice/send
 * button, creates the smiley panel, and attaches a text watcher, a text-field touch listener and a
 * record touch listener. Those listeners share state through this object's package-visible fields
 * (sendMode, typingNotified, touchActive, recording, recorderView, savedOrientation). A recording
 * gesture posts a delayed timer message through the activity's handler. updateRecordTimer adds one
 * to the overlay's seconds counter and posts the next message while the overlay is visible.
 */
package com.velbetro.sayhi.chatview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.R;

public class ChatInputBar {
    /**
     * Set when a record press actually starts recording and cleared on release; a release or move
     * without it is declined.
     */
    boolean touchActive = false;
    /**
     * Set by the text watcher once it has sent a typing status, so the status is not sent again
     * while this stays true.
     */
    public boolean typingNotified = false;
    /**
     * Mirrors which icon the voice/send button shows, so the icon is swapped only when the text
     * changes between empty and non-empty.
     */
    boolean sendMode= false;
    /**
     * During a held gesture, false means releasing will cancel; the record listener flips it as
     * the finger enters or leaves the speaker area.
     */
    boolean recording;
    final ChatActivity activity;
    final ViewGroup container;
    final EditText editText;
    public final SmileyPanel emojiPanel;
    ImageButton voiceOrSendButton;
    
    /**
     * Requested orientation from before recording locked the screen; it is restored on release.
     */
    int savedOrientation;
    public Drawable savedMicDrawable;
    /**
     * Inflated on the first record press, then hidden with GONE after each gesture and shown again
     * rather than inflated again.
     */
    View recorderView;

    public ChatInputBar(ChatActivity activity, View chatBar) {
        this.activity = activity;
        container = (ViewGroup) chatBar;
        editText = (EditText) chatBar.findViewById(R.id.et);
        editText.requestFocus();

        emojiPanel = new SmileyPanel(activity,editText,
                (ViewGroup)chatBar.findViewById(R.id.tmp5),true);

        editText.addTextChangedListener(new InputTextWatcher(this));
        editText.setOnTouchListener(new EditTouchListener(this));
        voiceOrSendButton = (ImageButton) chatBar.findViewById(R.id.bt_voice_or_send);
        voiceOrSendButton.setOnTouchListener(new RecordTouchListener(this,activity));
    }
    
    /**
     * Adds the recorder view centered on top of the given parent.
     * @param activity the activity used to inflate the layout
     * @param parent the parent view
     * @return the recorder view
     */
    public static View addRecorderView(AppCompatActivity activity, ViewGroup parent) {
        final View voiceRecorder = activity.getLayoutInflater().inflate(R.layout.recorder_new, null,false);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Inserting at index getChildCount puts the overlay last, so it draws above the other
        // children; CENTER_IN_PARENT only takes effect when the parent is a RelativeLayout.
        parent.addView(voiceRecorder,parent.getChildCount(),lp);
        return voiceRecorder;
    }

    public boolean isRecording(){
        return recording;
    }
    
    public void updateRecordTimer(){
        
        // No new tick is posted once the overlay is missing or hidden, which ends the
        // once-a-second chain.
        if(recorderView == null || recorderView.getVisibility() != View.VISIBLE){
            return ;
        }
        // 332: record timer tick
        activity.getMessageHandler().sendEmptyMessageDelayed(332, 1000L);
        TextView tv = (TextView) recorderView.findViewById(R.id.tv_timer);
        // timer text is the seconds followed by a quote
        String text = tv.getText().toString();
        
        // Drops the trailing quote and adds one, so "7\"" becomes 8 and is shown as "8\""; text
        // without a leading integer throws NumberFormatException.
        int newLength = Integer.valueOf(text.substring(0, text.length()-1)) + 1;

        tv.setText(String.valueOf(newLength)+"\"");
        
        
    }
    
}
