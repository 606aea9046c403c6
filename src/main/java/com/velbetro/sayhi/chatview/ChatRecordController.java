/*
 * Runs a chat input bar made of a text field, a smiley panel and one button that either sends text
 * or records voice while held. A text watcher swaps the button icon, and a touch listener on the
 * button drives press-and-hold recording. On press it checks audio permission and network, shows
 * an overlay centred in the container, locks the screen orientation, starts the recorder into a
 * freshly named file and schedules a one-second tick. Sliding onto the overlay's rotating icon
 * arms cancel, and release stops the recorder, hides and resets the overlay and restores
 * orientation. Two static helpers, unrelated to recording state, build and handle the group
 * options menu.
 */
package com.velbetro.sayhi.chatview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.UrlBuilder;
import app.util.Logger;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import common.utils.AppUtils;
import common.utils.Navigator;
import common.utils.PermissionUtils;

public class ChatRecordController {

    /**
     * What-code of the one-second tick posted to the activity's handler; release removes pending
     * messages with this code, so the timer stops with the recording.
     */
    private static final int MESSAGE_UPDATE_RECORD_TIMER = 332;


    /**
     * Smiley panel bound to the text field; RecordTouchListener2 reads it to close the panel when
     * the field is pressed.
     */
    public final SmileyPanel inputHelper;

    private final ViewGroup container;
    private final EditText editText;

    /**
     * Package-visible so SendButtonWatcher can swap its icon between send and voice.
     */
    ImageButton sendButton;
    final ChatGroupActivity activity;

    /**
     * Inflated on the first recording press and then reused: release sets it to GONE and the next
     * press makes it VISIBLE again.
     */
    private View recordingView;
    /**
     * Orientation requested before the press locked it; release puts it back.
     */
    private int savedOrientation;

    /**
     * True only from a press that actually started the recorder until the matching release; move
     * and up events return false while it is false.
     */
    private boolean recordStarted = false;
    /**
     * Whether the field currently holds text, so the watcher changes the icon only when the field
     * turns empty or non-empty.
     */
    boolean hasText = false;
    /**
     * Mic image while recording; set to null while the pointer sits over the cancel area.
     */
    public Drawable micDrawable;
    /**
     * Set true on press; false once the pointer is over the rotating icon or the gesture is
     * cancelled, and back to true when the pointer leaves the icon.
     */
    private boolean recording;

    /**
     * The inflated view must be a ViewGroup, because the recording overlay is added to it, and
     * must contain the et, tmp5 and bt_voice_or_send views.
     */
    public ChatRecordController(final ChatGroupActivity groupActivity, final View inflated) {
        activity = groupActivity;
        //init view
        container = (ViewGroup) inflated;

        final EditText et = editText = inflated.findViewById(R.id.et);
        et.requestFocus();
        inputHelper = new SmileyPanel(activity, et, inflated.findViewById(R.id.tmp5), true);
        et.addTextChangedListener(new SendButtonWatcher(this));

        this.editText.setOnTouchListener(new RecordTouchListener2(this));
        final ImageButton sendButton = this.sendButton = inflated.findViewById(R.id.bt_voice_or_send);

        // The fields below live across all events of a gesture; visibleRect is cleared at each
        // release, so the icon bounds are measured again on the next gesture.
        final View.OnTouchListener voiceRecordListener = new View.OnTouchListener() {
            private Rect visibleRect;
            private ImageView recordIcon;
            private ImageView micIcon;
            private TextView hintText;
            private boolean hasNetwork;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With text in the field the button is a send button, so returning false leaves
                // the touch to the button's own handling and no recording starts.
                if (editText.getText().length() > 0) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Without audio permission the press is not consumed and recordStarted
                        // stays false, so any later move or up event of this gesture returns
                        // false.
                        if (!(PermissionUtils.checkAudioPermission(activity))) {
                            recordStarted = false;
                            return false;
                        }
                        // Network state is sampled once per press; move and up events read this
                        // saved value and just consume the event when it was false.
                        hasNetwork = AppUtils.isNetworkAvailable(activity);
                        if (hasNetwork) {
                            activity.getContactService();
                            //init
                            if (recordingView == null) {
                                final LayoutInflater inflater = activity.getLayoutInflater();
                                recordingView = inflater.inflate(R.layout.recorder_new, (ViewGroup) null/*parent*/, false/*attachToRoot*/);
                                // Centred and added as the last child, so the overlay draws above
                                // the other views of the bar.
                                final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                container.addView(recordingView, container.getChildCount(), rlp);

                                recordIcon = recordingView.findViewById(R.id.iv);
                                micIcon = recordingView.findViewById(R.id.iv_mic);
                                hintText = recordingView.findViewById(R.id.tv_hint);
                            } else {
                                recordingView.setVisibility(View.VISIBLE);
                            }
                            final TextView tv = recordingView.findViewById(R.id.tv_timer);
                            // Timer text restarts at zero in the digits-then-quote form that
                            // updateRecordTimer parses.
                            tv.setText("0\"");

                            // The current orientation is locked so the screen does not rotate
                            // mid-recording; an unknown orientation falls back to NOSENSOR.
                            savedOrientation = activity.getRequestedOrientation();
                            final int ori = activity.getResources().getConfiguration().orientation;
                            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                                activity.setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                                activity.setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                activity.setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                            }
                            recording = true;
                            recordStarted = true;

                            // Each press gets a new file name, kept in the static
                            // ActivityHelper.cachedPath.
                            ActivityHelper.cachedPath = ProtocolParser.buildIlbcFileName(activity);
                            // Remembers the mic image so it is available while the pointer stays
                            // outside the cancel area.
                            micDrawable = micIcon.getDrawable();
                            activity.audioRecorder.startRecording(activity, ActivityHelper.cachedPath);
                            // First tick after one second; updateRecordTimer reschedules each
                            // following one.
                            activity.getHandler().sendEmptyMessageDelayed(MESSAGE_UPDATE_RECORD_TIMER, 1000);
                            final Animation anim = AnimationUtils.loadAnimation(v.getContext(),
                                    R.anim.rotate);
                            recordIcon.startAnimation(anim);
                        } else {
                            AppUtils.showToast(groupActivity, R.string.error_network_not_available);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        if (!hasNetwork) {
                            recordStarted = false;
                            return true;
                        }
                        if (!recordStarted) {
                            return false;
                        }
                        // Icon bounds are measured lazily on the first move and measured again
                        // while they came back with zero width.
                        if (visibleRect == null) {
                            visibleRect = new Rect();
                            recordIcon.getGlobalVisibleRect(visibleRect);
                        } else if (visibleRect.width() == 0) {
                            recordIcon.getGlobalVisibleRect(visibleRect);
                        }
                        // Pointer over the icon arms cancel. The recording flag guards each
                        // branch, so views change once per crossing rather than on every move
                        // event.
                        if (visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            if (recording) {
                                micDrawable = null;
                                recording = false;
                                micIcon.setImageResource(R.drawable.speaker_cancel);
                                micIcon.setBackgroundDrawable(null);
                                recordIcon.setImageResource(R.drawable.speaker_bkg_selected);
                                hintText.setText(R.string.talk_release_cancel);
                            }
                        } else {
                            // Leaving the icon disarms cancel and restores the normal mic,
                            // background and hint.
                            if (!recording) {
                                micIcon.setImageResource(R.drawable.speaker_mic_clip);
                                micIcon.setBackgroundResource(R.drawable.speaker_record);
                                recordIcon.setImageResource(R.drawable.speaker_bkg_normal);
                                recording = true;
                                hintText.setText(R.string.talk_slide_to_cancel);
                                micDrawable = micIcon.getDrawable();
                            }
                        }
                        break;
                    // Extra fingers are ignored, so only the primary pointer's up or cancel ends
                    // the recording.
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    // up, cancel and every other single-pointer action end the recording
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    default:
                        // A press without network started nothing, so there is nothing to stop;
                        // the event is just consumed.
                        if (!hasNetwork) {
                            recordStarted = false;
                            return true;
                        }

                        if (!recordStarted) {
                            return false;
                        }
                        // Cleared before stopping, so a second end event for the same gesture
                        // returns false instead of stopping twice.
                        recordStarted = false;
                        try {
                            if (recordingView != null) {
                                // A system cancel counts as slide-to-cancel and leaves recording
                                // false.
                                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                    recording = false;
                                }

                                // The pending tick is removed before the recorder stops, so the
                                // timer text freezes with the overlay.
                                activity.getHandler().removeMessages(MESSAGE_UPDATE_RECORD_TIMER);
                                activity.audioRecorder.stopRecording();
                                recordingView.setVisibility(View.GONE);
                                // After a cancel the overlay is reset to its normal look and the
                                // mic level to 0, so the next press starts from the default state.
                                if (!recording) {
                                    micIcon.setBackgroundResource(R.drawable.speaker_record);
                                    micIcon.setImageResource(R.drawable.speaker_mic_clip);
                                    hintText.setText(R.string.talk_slide_to_cancel);
                                    recordIcon.setImageResource(R.drawable.speaker_bkg_normal);
                                    micIcon.getDrawable().setLevel(0);
                                }
                                activity.setRequestedOrientation(savedOrientation);
                                final Animation anim3 = recordIcon.getAnimation();
                                anim3.cancel();
                                recordIcon.clearAnimation();
                                // Forces the icon bounds to be measured again on the next gesture.
                                visibleRect = null;
                            }
                        } catch (Exception e) {
                            Logger.logError("ViewHelperGrp", "exception in action up", e);
                        }
                }
                return true;
            }
        };
        sendButton.setOnTouchListener(voiceRecordListener);

    }

    /**
     * Handles a group menu item and returns whether it was consumed.
     */
    public static boolean handleGroupMenuItem(final AppCompatActivity activity,
                                              final MenuItem menuItem,
                                              final Group group,
                                              final boolean quitAndClose) {
        // Each known id is handled and returns true; any other id falls through to false, so the
        // caller can process it.
        final int mid = menuItem.getItemId();
        if (mid == android.R.id.home) {
            Navigator.finishWithTransition(activity, false);
            return true;
        }

        if (mid == R.id.menu_group_op_toggle_notif) {
            // Flips the stored notify setting. The title then names the next action: if
            // notifications were on, they are turned off and the item reads turn-on.
            final boolean isNotif = IMWrap.isGroupNotifyEnabled(activity, group.getGroupId());
            IMWrap.setGroupNotifyEnabled(activity, !isNotif, group.getGroupId());
            if (!quitAndClose) {
                final ImageView iAvatar = activity.findViewById(R.id.iv_avatar);
                // Tags the avatar with the location info hash before showing the group image in
                // it.
                iAvatar.setTag(group.getLocationInfo().hashCode());
                group.showImageFaded(activity, iAvatar, null);
            } else {
                // With quitAndClose set, the activity result is set to OK instead of refreshing
                // the avatar.
                activity.setResult(Activity.RESULT_OK);
            }

            if (!isNotif) {
                menuItem.setTitle(R.string.group_turn_off_notif);
            } else {
                menuItem.setTitle(R.string.group_turn_on_notif);
            }
            return true;
        }
        if (mid == R.id.menu_group_op_report_abuse) {
            ActivityHelper.showReportAbuse(activity, group);
            return true;
        }
        if (mid == R.id.menu_group_op_quit_group) {
            ActivityHelper.confirmQuitGroup(activity, group);
            return true;
        }
        if (mid == R.id.menu_group_op_invite) {
            // A full group only gets a toast; no invite is sent.
            if (group.isFull()) {
                AppUtils.showToast(activity, R.string.group_error_full);
            } else {
                ActivityHelper.inviteToGroup(activity, group);
            }
            return true;
        }

        if (mid == R.id.menu_group_op_join) {
            ActivityHelper.joinGroup(activity, group);
            return true;
        }
        if (mid == R.id.menu_group_op_close_group) {
            ActivityHelper.confirmCloseGroup(activity, group);
            return true;
        }
        if (mid == R.id.menu_group_op_edit) {
            ActivityHelper.openGroupEdit(activity, group);
            return true;
        }
        if (mid == R.id.menu_group_op_manage_members) {
            ActivityHelper.openGroupMembers(activity, group);
            return true;
        }
        if (mid == R.id.menu_group_op_profile) {
            Navigator.openGroupProfile(activity,
                    group,
                    quitAndClose ? 5 : 6);


            return true;
        }
        if (mid == R.id.menu_group_op_join_requests) {
            ActivityHelper.openGroupApplies(activity, group);
            return true;
        }
        if (mid == R.id.menu_group_share) {
            // The share dialog is built for this group's id and shown at once.
            ActivityHelper.buildShareDialog(activity, "http://dwz.cn/2s1lOa", group.getGroupId(), true).show();
            return true;
        }

        return false;
    }

    /**
     * Sets the visibility and titles of the group menu items.
     */
    public static void setupGroupMenu(AppCompatActivity activity,
                                      Menu menu,
                                      Group group,
                                      boolean quitAndClose) {
        // A null menu, or a memberless group when quitAndClose is false, leaves the menu
        // untouched.
        if (menu == null) {
            return;
        }
        if (!group.hasMembers() && !quitAndClose) {
            return;
        }

        menu.findItem(R.id.menu_group_profile).setVisible(true);


        final IMWrap bm = IMWrap.getInstance();
        boolean isMember;
        // With quitAndClose the user counts as a member without a check; otherwise membership
        // means the own number is in the member list.
        if (quitAndClose) {
            isMember = true;
        } else {
            isMember = group.getMembers().contains(bm.getMyHiNo());
        }

        // With quitAndClose the profile item is adjusted together with the edit, quit,
        // manage-members and close items, and close is hidden.
        if (quitAndClose) {
            UrlBuilder.setMenuItems(menu, R.id.menu_group_op_profile, true, R.id.menu_group_op_edit, false);
            UrlBuilder.setMenuItems(menu, R.id.menu_group_op_quit_group, false, R.id.menu_group_op_manage_members, false);

            menu.findItem(R.id.menu_group_op_close_group).setVisible(false);
        }

        String myHiNo = IMWrap.getInstance().getMyHiNo();
        group.hasHandle(myHiNo);
        group.isAdmin(myHiNo);
        // When hasHandle and isAdmin are both false, join requests are hidden. Non-members also
        // lose the member-only operations, and members lose join and get a notify title that
        // matches the current setting.
        if (!group.hasHandle(myHiNo) && !group.isAdmin(myHiNo)) {
            menu.findItem(R.id.menu_group_op_join_requests).setVisible(false);
            if (!isMember) {
                UrlBuilder.setMenuItems(menu, R.id.menu_group_op_toggle_notif, false, R.id.menu_group_op_quit_group, false);
                UrlBuilder.setMenuItems(menu, R.id.menu_group_op_invite, false, R.id.menu_group_share, false);
                UrlBuilder.setMenuItems(menu, R.id.menu_group_op_close_group, false, R.id.menu_group_op_manage_members, false);

                menu.findItem(R.id.menu_group_op_edit).setVisible(false);

            } else {
                menu.findItem(R.id.menu_group_op_join).setVisible(false);

                final MenuItem miToggleNotif = menu.findItem(R.id.menu_group_op_toggle_notif);
                final boolean isNotif = IMWrap.isGroupNotifyEnabled(activity, group.getGroupId());
                if (isNotif) {
                    miToggleNotif.setTitle(R.string.group_turn_off_notif);
                } else {
                    miToggleNotif.setTitle(R.string.group_turn_on_notif);
                }
                UrlBuilder.setMenuItems(menu, R.id.menu_group_op_close_group, false, R.id.menu_group_op_manage_members, false);

                menu.findItem(R.id.menu_group_op_edit).setVisible(false);

            }
        } else {

            // In this branch hasHandle or isAdmin is true, so join is hidden and the notify title
            // shows the next action.
            menu.findItem(R.id.menu_group_op_join).setVisible(false);

            final boolean isNotif = IMWrap.isGroupNotifyEnabled(activity, group.getGroupId());
            final MenuItem miToggleNotif = menu.findItem(R.id.menu_group_op_toggle_notif);
            if (isNotif) {
                miToggleNotif.setTitle(R.string.group_turn_off_notif);
            } else {
                miToggleNotif.setTitle(R.string.group_turn_on_notif);
            }


            // Without hasHandle, close and edit are adjusted; with it, report-abuse and quit are.
            if (!group.hasHandle(myHiNo)) {
                UrlBuilder.setMenuItems(menu, R.id.menu_group_op_close_group, false, R.id.menu_group_op_edit, false);

            } else {
                UrlBuilder.setMenuItems(menu, R.id.menu_group_op_report_abuse, false, R.id.menu_group_op_quit_group, false);

            }
        }


    }

    /**
     * False after a slide-off cancel or a system cancel.
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Only ticks while the overlay is visible, so hiding it on release ends the chain. It
     * reschedules first and then increments, for example "3\"" has its last character removed, "3"
     * parses to 3, and the text becomes "4\"".
     */
    public void updateRecordTimer() {
        if (recordingView != null
                && recordingView.getVisibility() == View.VISIBLE) {
            activity.getHandler().sendEmptyMessageDelayed(MESSAGE_UPDATE_RECORD_TIMER, 1000);
            final TextView tv = recordingView.findViewById(R.id.tv_timer);
            final String text = tv.getText().toString();
            final String last = text.substring(0, text.length() - 1);
            final int time = Integer.valueOf(last) + 1;
            tv.setText(String.valueOf(time) + "\"");
        }
    }
}
