/*
 * Hosts a voice chat room screen. It joins the room through the shared RoomController, shows the
 * seat grid and message list, and turns taps, permission results and controller updates into
 * controller calls and dialogs. onCreate wires the views, registers every activity-result launcher
 * and LiveData observer, then either adopts the controller's current room or calls joinRoom, whose
 * result codes drive the password, exit and error paths. Many static helpers take the activity as
 * their first argument and read or change its private fields directly. The controller holds the
 * activity as its listener only between onResume and onPause, and two nested holders manage the
 * room background and a queue of gift animations, both tied to the activity lifecycle.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.structs.Buddy;
import com.tencent.qgame.animplayer.AnimView;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ListLayoutFactory;

import appstate.AppStateSync;
import callback.ResultCallback;
import common.utils.AppUtils;
import common.utils.DensityUtils;
import device.AudioState;
import gift.GiftUrls;
import io.agora.chatroom.R;
import popup.PopupItem;
import share.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import roomapi.AvatarUploader;
import roomapi.FollowStore;
import roomapi.RoomBlockRequest;

import roomdialog.AlertDialogBuilder;
import roomdialog.ChatMemberDialog;
import roomdialog.DialogBuilder;
import roomdialog.EditMixingDialog;
import roomdialog.MemberListDialog;
import roomdialog.MusicPresetDialog;
import roomdialog.ProfileDialog;
import roomdialog.RoomEditDialog;
import roomdialog.RoomRankDialog;

import roommodel.RoomInfo;
import roommodel.SeatInfo;
import roommodel.SeatManager;

import roomcore.ActiveTasksObserver;
import roomcore.ClickListenerAction;
import roomcore.DialogDismissListener;
import roomcore.ExitRoomListener;
import roomcore.FollowDialogAction;
import roomcore.FollowResultCallback;
import roomcore.FollowToggleCallback;
import roomcore.GiftButtonListener;
import roomcore.GiftSendCallback;
import roomcore.GradientLoadedListener;
import roomcore.KeepRoomListener;
import roomcore.MessageInputListener;
import roomcore.MicPermissionCallback;
import roomcore.NetworkErrorAction;
import roomcore.NetworkRetryListener;
import roomcore.OpenSettingsListener;
import roomcore.PasswordInputListener;
import roomcore.PermissionDialogOkListener;
import roomcore.PhotoPickedCallback;
import roomcore.RankingClickListener;
import roomcore.RoomListener;
import roomcore.RoomNavigator;
import roomcore.RoomResultCallback;
import roomcore.RoomState;
import roomcore.RoomStateObserver;
import roomcore.RoomViewClickListener;
import roomcore.SeatMenuListener;
import roomcore.SettingsResultCallback;
import roomcore.ShareOthersListener;
import roomcore.StringUtils;
import roomcore.UnfollowCallback;
import roomcore.UnfollowConfirmListener;
import roomcore.UnfollowDialogListener;
import roomcore.VideoPreparedListener;

import roomui.MessageAdapter;
import roomui.SeatAdapter;

public class BaseChatRoomActivity extends AppCompatActivity implements RoomListener,
        SeatAdapter.SeatListener, View.OnClickListener {

    // data
    private RoomController roomController;

    /**
     * Id of the room shown. It comes from the "rid" extra and is replaced by the controller's
     * current room id when one is already joined. It is compared with RoomState.myId to tell
     * whether the user owns the room.
     */
    private String roomId;
    /**
     * Avatar name taken from the last room-info update. It stays empty until onRoomInfoChanged
     * runs, and in that case onShareInApp sends an empty avatar part.
     */
    private String roomAvatar = "";
    /**
     * Set in onCreate only when owners open their own room with the "eTitle" extra. The first
     * matching room-info update consumes it and opens the edit dialog once.
     */
    private boolean editTitleOnJoin = false;

    /**
     * Set by markNeedsRefresh. onResume performs the deferred AppStateSync refresh and clears the
     * flag, so several marks while paused lead to a single refresh.
     */
    private boolean needsRefresh = false;
    private GiftAnimationHolder giftHolder;
    /**
     * Seat index waiting for the record-audio permission, with -1 meaning no seat is pending.
     * requestSeat stores it before launching the permission request, and both the permission
     * result and the return from settings read it back.
     */
    private int pendingSeatIndex = -1;

    private SeatAdapter seatAdapter;
    private MessageAdapter messageAdapter;

    // ui variables
    TextView titleView;

    TextView memberCountView;

    RecyclerView seatGrid;

    RecyclerView messageList;

    View mixingCheckBox;

    View micButton;

    /**
     * Local speaker mute state, starting false. The speaker button toggles it and pushes each new
     * value to the audio engine.
     */
    private boolean speakerMuted;

    /**
     * Launchers for picking a photo with GetContent, for cropping and for editing.
     * registerForActivityResult has to run before the activity is started, which is why onCreate
     * registers them.
     */
    public ActivityResultLauncher pickerLauncher,
            cropLauncher, editLauncher;

    /**
     * Requests RECORD_AUDIO. Its result goes to the MicPermissionCallback that onCreate builds
     * together with the settings launcher.
     */
    private ActivityResultLauncher micPermissionLauncher;

    /**
     * Handles an avatar upload result. Code 0 stores a String result as the room avatar through
     * the controller and shows the success toast. Any other code shows the send-failed toast.
     */
    public static void onAvatarUploaded(int code, BaseChatRoomActivity activity, Object result) {
        if (code == 0) {
            if (result instanceof String) {
                activity.roomController.setRoomAvatar(activity.roomId, (String) result);
            }
            AppUtils.showToast(com.velbetro.sayhi.R.string.action_succeed, activity);
        } else {
            AppUtils.showToast(com.velbetro.sayhi.R.string.send_failed, activity);
        }
    }

    /**
     * Leaves the room on the controller before closing, unlike a plain finish.
     */
    public static void leaveAndFinish(BaseChatRoomActivity activity) {
        activity.roomController.leaveRoom();
        activity.finish();
    }

    /**
     * Mixing needs the user on a seat with an enabled mic, and failing either check shows the same
     * take-mic toast. Otherwise an active mix opens the edit dialog and an idle one opens the
     * preset picker.
     */
    public static void onMixingClicked(BaseChatRoomActivity activity) {
        if (activity.roomController.getSeatManager().indexOf(RoomState.myId) == -1) {
            AppUtils.showToast(R.string.error_need_take_mic, activity);
        } else if (activity.roomController.getAudioEngine().getMixingState().micDisabled) {
            AppUtils.showToast(R.string.error_need_take_mic, activity);
        } else if (activity.roomController.getAudioEngine().getMixingState().isMixing()) {
            new EditMixingDialog().show(activity.getSupportFragmentManager(), "editmixing");
        } else {
            new MusicPresetDialog().show(activity.getSupportFragmentManager(), "music_preset");
        }
    }

    /**
     * Applies a room-info update only when it is for the shown room and ignores updates for other
     * rooms. A Resources.NotFoundException from any resource lookup silently stops the rest of the
     * update.
     */
    public static void onRoomInfoChanged(BaseChatRoomActivity activity, Button followButton, EditText input,
            BackgroundHolder backgroundHolder, RoomInfo roomInfo) {
        try {
            if (TextUtils.equals(roomInfo.roomId, activity.roomId)) {
                activity.titleView.setText(roomInfo.roomName);
                // One-shot: clearing the flag first keeps later info updates from reopening the
                // edit dialog.
                if (activity.editTitleOnJoin) {
                    activity.editTitleOnJoin = false;
                    activity.openRoomEdit(1);
                }
                if (roomInfo.followed) {
                    followButton.setText(R.string.followed);
                    followButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_follow_pressed, 0, 0, 0);
                } else {
                    followButton.setText(R.string.follow);
                    followButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_follow_normal, 0, 0, 0);
                }
                // A room owned by the user has the user's own id as its room id, so this test
                // detects the owner. Owners get the owner input background and the edit icon at
                // the end of the title.
                final boolean me = TextUtils.equals(activity.roomId, RoomState.myId);
                if (me) {
                    input.setBackgroundResource(R.drawable.et_chatroom_owner);
                }
                // The announcement doubles as the background key. BackgroundHolder uses a
                // non-empty value to build the image or video address.
                backgroundHolder.setRoomTitle(roomInfo.announcement);
                // The lock icon goes at the start whenever lockType is non-zero, and the edit icon
                // goes at the end only for the owner. A value of 0 means no drawable.
                activity.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(roomInfo.lockType == 0 ? 0 : R.drawable.ic_room_lock, 0, me ? R.drawable.ch_edit : 0, 0);

                activity.roomAvatar = roomInfo.avatar;
            }
        } catch (Resources.NotFoundException ignored) {
        }
    }

    public static void onSettingsReturned(BaseChatRoomActivity activity) {
        // The seat is taken only if the permission was granted in settings.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            final int index = activity.pendingSeatIndex;
            if (index != -1) {
                activity.roomController.takeSeat(index, activity, RoomState.myId);
            }
        }
    }

    /**
     * Sends on the IME send action or on an Enter key event; the event is null for plain IME
     * actions, hence the null check. Blank text is ignored, and the field is cleared only after a
     * send.
     */
    public static void onInputAction(BaseChatRoomActivity activity, TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String text = view.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                activity.roomController.sendMessage(text);
                view.setText("");
            }
        }
    }

    /**
     * Code 0 records the new follow state on the controller and refreshes the follow list. Code
     * 122 shows the max-reached toast, and other codes change nothing.
     */
    public static void onFollowToggled(BaseChatRoomActivity activity, boolean follow,
            FollowStore.FollowManager followManager, int code) {
        if (code == 0) {
            activity.roomController.setFollowed(activity.roomId, follow);
            followManager.refresh();
        } else if (code == 122) {
            AppUtils.showLongToast(R.string.ch_error_max_reached, activity);
        }
    }

    public static void onSeatChanged(BaseChatRoomActivity activity, int index) {
        activity.seatAdapter.notifyItemChanged(index);
    }

    public static void refreshRoom(BaseChatRoomActivity activity) {
        activity.roomController.refreshRoom(new RoomResultCallback(activity, 1));
    }

    /**
     * When granted, the seat saved in pendingSeatIndex is taken if there is one. When denied, a
     * user already on a seat is moved off it. A dialog then offers OK or opening system settings
     * through settingsLauncher.
     */
    public static void onMicPermissionResult(BaseChatRoomActivity activity, ActivityResultLauncher settingsLauncher, Boolean isGranted) {
        if (isGranted) {
            final int index = activity.pendingSeatIndex;
            if (index != -1) {
                activity.roomController.takeSeat(index, activity, RoomState.myId);
            }
        } else {
            if (activity.roomController.getSeatManager().indexOf(RoomState.myId) != -1) {
                activity.roomController.leaveSeat(null, RoomState.myId);
            }
            AlertDialogBuilder.showConfirm(activity, activity.getString(com.velbetro.sayhi.R.string.permission_record_audio_set_in_settings),
                    activity.getString(com.velbetro.sayhi.R.string.ok),
                    activity.getString(com.velbetro.sayhi.R.string.action_settings),
                    new PermissionDialogOkListener(activity),
                    new OpenSettingsListener(activity, settingsLauncher));
        }
    }

    /**
     * Handles the password dialog. A which of 0 joins with the typed password, encoded by
     * DensityUtils.encode unless empty, with fromInput true so a wrong password shows a toast. A
     * value of -2 asks to confirm unfollowing, and any other value closes the activity.
     */
    public static void onPasswordEntered(BaseChatRoomActivity activity, FollowStore.FollowManager followManager,
            int which, Object extra) {
        if (which == 0) {
            final String password = (String) extra;
            if (TextUtils.isEmpty(password)) {
                activity.joinRoom("", true);
            } else {
                activity.joinRoom(DensityUtils.encode(password), true);
            }
        } else if (which == -2) {
            try {
                final DialogBuilder builder = new DialogBuilder(activity);
                builder.hideTitle();
                builder.setOnCancelListener(new UnfollowDialogListener(activity));
                builder.centerMessage();
                builder.setMessage(R.string.unfollow_confirm);
                final AlertDialog alert = builder.showDialog();

                builder.setConfirmButton(activity.getString(R.string.unfollow),
                        R.drawable.ch_bt_red,
                        new UnfollowConfirmListener(activity, followManager, alert));
                builder.setCancelButton(new DialogDismissListener(alert, 0));
            } catch (Resources.NotFoundException nfe) {
                // If the dialog resources are missing, the unfollow request is sent right away
                // without confirmation.
                RoomBlockRequest.send(activity, activity.roomId, false, new FollowManagerCallback(followManager, 1));
            }
        } else {
            activity.finish();
        }
    }

    public static void onCropResult(BaseChatRoomActivity activity, ActivityResult result) {
        final Context context = activity;
        // Missing size extras default to -1 and so fail the 120 px minimum, which needs both
        // sides to be at least 120.
        if (result.getResultCode() == RESULT_OK) {
            final Uri resultUri = (Uri) result.getData().getParcelableExtra("com.yalantis.ucrop.OutputUri");
            final int w = result.getData().getIntExtra("com.yalantis.ucrop.ImageWidth", -1);
            final int h1 = result.getData().getIntExtra("com.yalantis.ucrop.ImageHeight", -1);
            if (w >= 120 && h1 >= 120) {
                // The upload is refused with a try-later toast while the controller reports active
                // tasks. A null or empty array lets it proceed.
                final long[] micList = activity.roomController.getActiveTasks().getValue();
                if (micList != null && micList.length > 0) {
                    AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
                } else {
                    final String rid = activity.roomId;
                    final ResultCallback cb = new RoomResultCallback(activity, 0);
                    // The upload runs on the shared executor. The context, Uri, callback and room
                    // id are captured as final locals, so the task does not read activity fields
                    // later.
                    AppConfig.executor.execute(() -> AvatarUploader.upload(context, resultUri, cb, rid));
                }
            } else {
                AppUtils.showToast(R.string.error_image_too_small, activity);
            }
        } else if (result.getResultCode() == 96) {
            try {
                Throwable cropError = (Throwable) result.getData().getSerializableExtra("com.yalantis.ucrop.Error");
                cropError.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the user's own mic state changes the mic button, and a null muted value counts as
     * unmuted. Every uid still refreshes its seat and its member-list entry.
     */
    public static void onMicStateChanged(BaseChatRoomActivity activity, String uid, Boolean muted) {
        try {
            if (TextUtils.equals(RoomState.myId, uid)) {
                if (muted != null && muted) {
                    activity.micButton.setBackgroundResource(R.drawable.ic_mic_off);
                } else {
                    activity.micButton.setBackgroundResource(R.drawable.ic_mic_on);
                }
            }
            activity.seatAdapter.updateUser(uid, false);
            MemberListDialog.refreshMember(activity, uid);
        } catch (Resources.NotFoundException ignored) {
        }
    }

    /**
     * Leaves the room and finishes before dismissing the confirm dialog.
     */
    public static void onExitClicked(BaseChatRoomActivity activity, AlertDialog alert) {
        activity.roomController.leaveRoom();
        activity.finish();
        alert.dismiss();
    }

    /**
     * Shows the tip anchored to the seat grid for any user. When the notice concerns the current
     * user and they hold a seat, that seat is requested again through requestSeat, which repeats
     * the permission check.
     */
    public static void onSeatNotice(BaseChatRoomActivity activity, String uid) {
        AlertDialogBuilder.showSeatTip(activity, activity.findViewById(R.id.rv_seat_grid), RoomState.lookupUser(uid));
        if (TextUtils.equals(uid, RoomState.myId)) {
            final int index = activity.roomController.getSeatManager().indexOf(uid);
            if (index != -1) {
                activity.requestSeat(index);
            }
        }
    }

    /**
     * Scrolling to the item count targets the end of the list so the newest message shows. Any
     * exception from refreshing or scrolling is printed rather than thrown.
     */
    public static void onMessagesChanged(BaseChatRoomActivity activity) {
        try {
            activity.messageAdapter.notifyDataSetChanged();
            activity.messageList.smoothScrollToPosition(activity.messageAdapter.getItemCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rejoinRoom(BaseChatRoomActivity activity) {
        activity.joinRoom("", false);
    }

    /**
     * Joins through the controller and reacts to each result code emitted by the returned LiveData
     * while this activity is alive. fromInput is true only for a password typed into the dialog.
     */
    private void joinRoom(String password, boolean fromInput) {
        final BaseChatRoomActivity activity = this;
        roomController.joinRoom(roomId, password).observe(this, integer -> {
            // Codes 0 and 417 both count as success and remember the password used, which is empty
            // for a plain join.
            if (integer.intValue() == 0 || integer.intValue() == 417) {
                RoomState.savePassword(activity, activity.roomId, password);
            }
            if (integer.intValue() != 0 && integer.intValue() != 417) {
                final String failed = activity.getString(com.velbetro.sayhi.R.string.msg_status_send_failed);
                // Code 416 is the password path. For a locked room, onCreate joins with "" and
                // fromInput false. If a saved password exists, it is retried once, still with
                // fromInput false. If that retry also gets 416, the saved value is cleared. Either
                // way the user is then prompted.
                if (integer.intValue() == 416) {
                    if (fromInput && !TextUtils.isEmpty(password)) {
                        AppUtils.showToast(com.velbetro.sayhi.R.string.error_wrong_password, activity);
                    }
                    if (!fromInput && TextUtils.isEmpty(password)) {
                        final String saved = RoomState.getSavedPassword(activity, activity.roomId);
                        if (!TextUtils.isEmpty(saved)) {
                            activity.joinRoom(saved, false);
                            return;
                        }
                    }
                    if (!fromInput && !TextUtils.isEmpty(password)) {
                        RoomState.savePassword(activity, activity.roomId, null);
                    }
                    // The prompt's negative button is the unfollow text only when the user follows
                    // this room; otherwise null is passed.
                    final FollowStore.FollowManager followManager = FollowStore.FollowManager.getInstance(activity);
                    final String negative = followManager.isFollowing(activity.roomId)
                            ? activity.getString(R.string.unfollow) : null;
                    final String title = activity.getString(com.velbetro.sayhi.R.string.password);
                    AlertDialogBuilder.showPasswordInput(activity, new PasswordInputListener(0, activity, followManager),
                            title, negative);
                } else if (integer.intValue() == 421) {
                    // Codes 421 and 419 each show their toast and close the activity.
                    AppUtils.showLongToast(R.string.error_room_not_exist, activity);
                    activity.finish();
                } else if (integer.intValue() == 419) {
                    AppUtils.showToast(com.velbetro.sayhi.R.string.error_daily_limit_reached, activity);
                    activity.finish();
                } else {
                    // Every other code opens a dialog with a single exit button. Code 424 uses the
                    // block hint as the message, and the rest use the send-failed text.
                    final String message = integer.intValue() == 424 ? activity.getString(R.string.hint_block)
                            : failed;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(R.string.exit, new ExitRoomListener(activity));
                    builder.setMessage(message);
                    final Dialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Opens a room from any activity, but nothing opens until RoomState reports ready. When the
     * controller sits in a different room, its listener is detached and that room is left first.
     * Entering the same room keeps the existing connection.
     */
    public static void enterRoom(Activity activity, String rid, String rname, boolean isLocked, boolean editTitle) {
        if (!RoomState.isReady()) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
            return;
        }
        final RoomController controller = RoomController.getInstance(activity, false);
        if (!TextUtils.isEmpty(controller.getCurrentRoomId())
                && !TextUtils.equals(rid, controller.getCurrentRoomId())) {
            controller.setListener(null);
            controller.leaveRoom();
        }
        ((RoomNavigator) RoomState.getSession()).openRoom(activity, rid, rname, isLocked, editTitle);
    }

    /**
     * Builds the in-app share payload from the encoded room id and, when an avatar name is known,
     * its CDN address. An empty avatar leaves the part after the comma empty.
     */
    public static void onShareInApp(BaseChatRoomActivity activity, AlertDialog alert) {
        final String roomId = activity.roomId;
        final String avatar = TextUtils.isEmpty(activity.roomAvatar) ? "" :
                "https://cdn.example/c/avatar/" + activity.roomAvatar;
        final String encodedId = StringUtils.encodeRoomId(roomId);
        ShareHelper.shareInApp(activity, "C://" + encodedId + "," + avatar);
        alert.dismiss();
    }

    public static void onFollowConfirmed(BaseChatRoomActivity activity, boolean follow,
            FollowStore.FollowManager followManager, AlertDialog alert) {
        // Sends the follow or unfollow request and closes the dialog straight after.
        // FollowResultCallback receives the outcome.
        RoomBlockRequest.send(activity, activity.roomId, follow,
                new FollowResultCallback(activity, follow, followManager));
        alert.dismiss();
    }

    /**
     * Non-zero codes are ignored here, unlike onFollowToggled, which reports code 122.
     */
    public static void onFollowResult(BaseChatRoomActivity activity, boolean follow,
            FollowStore.FollowManager followManager, int code) {
        if (code == 0) {
            activity.roomController.setFollowed(activity.roomId, follow);
            followManager.refresh();
        }
    }

    public static void onUnfollowConfirmed(BaseChatRoomActivity activity, FollowStore.FollowManager followManager,
            AlertDialog alert) {
        RoomBlockRequest.send(activity, activity.roomId, false, new UnfollowCallback(followManager));
        alert.dismiss();
    }

    public static void showRankDialog(BaseChatRoomActivity activity) {
        final String rid = activity.roomId;
        final RoomRankDialog rankDialog = new RoomRankDialog();
        final Bundle bundle = new Bundle();
        // The room id goes to the rank dialog under the "key" argument.
        bundle.putString("key", rid);
        rankDialog.setArguments(bundle);
        rankDialog.show(activity.getSupportFragmentManager(), "roomRankdlg");
    }

    public static void onEditResult(BaseChatRoomActivity activity, BackgroundHolder backgroundHolder,
            ActivityResult result) {
        // On RESULT_OK the "chrl.dt" extra becomes the new background key. When the cached
        // RoomInfo belongs to the user's own room, the key is also written into it so later reads
        // agree. The key reaches the background holder in every OK case.
        if (result.getResultCode() == Activity.RESULT_OK) {
            final String r = result.getData().getStringExtra("chrl.dt");
            final RoomInfo info = activity.roomController.getRoomInfo().getValue();
            if (info != null && TextUtils.equals(info.roomId, RoomState.myId)) {
                info.announcement = r;
            }
            backgroundHolder.setRoomTitle(r);
        }
    }

    public static void onFollowClicked(BaseChatRoomActivity activity, FollowStore.FollowManager followManager) {
        // Nothing happens until room info has loaded. Following is sent straight away, while
        // unfollowing first asks for confirmation.
        final RoomInfo info = activity.roomController.getRoomInfo().getValue();
        if (info != null) {
            final boolean follow = !info.followed;
            if (follow) {
                RoomBlockRequest.send(activity, activity.roomId, follow,
                        new FollowToggleCallback(activity, follow, followManager));
            } else {
                try {
                    final DialogBuilder builder = new DialogBuilder(activity);
                    builder.hideTitle();
                    builder.centerMessage();
                    builder.setMessage(R.string.unfollow_confirm);
                    final AlertDialog alert = builder.showDialog();
                    builder.setConfirmButton(activity.getString(R.string.unfollow),
                            R.drawable.ch_bt_red, new FollowDialogAction(activity, follow, followManager, alert));
                    builder.setCancelButton(new RoomViewClickListener(alert, 1));
                } catch (Resources.NotFoundException nfe) {
                    // Without dialog resources, the followed flag is cleared locally and the list
                    // refreshed, with no request sent.
                    activity.roomController.setFollowed(activity.roomId, follow);
                    followManager.refresh();
                }
            }
        }
    }

    public static void onNetworkStateChanged(BaseChatRoomActivity activity, Boolean connected) {
        // Only a lost connection is handled, with a dialog offering retry or exit. If showing it
        // throws, the user gets a plain message, the room is left and the activity finished. Each
        // step has its own guard, so one failure does not skip the next.
        if (!connected) {
            try {
                AlertDialogBuilder.showConfirm(activity, activity.getString(com.velbetro.sayhi.R.string.error_network_not_available),
                        activity.getString(com.velbetro.sayhi.R.string.please_try_again),
                        activity.getString(R.string.exit), new NetworkRetryListener(activity),
                        new NetworkErrorAction(activity));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    AppUtils.showMessage(activity, "Please try later");
                    activity.roomController.leaveRoom();
                } catch (Exception ignored) {
                }
                try {
                    activity.finish();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void onUserLeft(BaseChatRoomActivity activity, String uid) {
        // Refreshes the departed user's seat and the whole member list.
        activity.seatAdapter.updateUser(uid, false);
        MemberListDialog.refreshMembers(activity);
    }

    public static void onShareToOthers(BaseChatRoomActivity activity, AlertDialog alert) {
        // Shares a plain-text invitation carrying the encoded room id through the system chooser,
        // then dismisses the sheet.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        final String link = "https://share.example/c/" + StringUtils.encodeRoomId(activity.roomId);
        intent.putExtra(Intent.EXTRA_TEXT,
                activity.getString(com.velbetro.sayhi.R.string.ch_share_chatroom) + " " + link);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, activity.getString(com.velbetro.sayhi.R.string.share)));
        alert.dismiss();
    }

    public static void onSeatMenuItem(BaseChatRoomActivity activity, int index, String uid, PopupItem item) {
        // Dispatches the popup choice built in onSeatClicked. index and uid come from the
        // SeatMenuListener that opened the menu, so to_audience and the mic items act on that uid.
        if (item.getId() == R.id.to_broadcast) {
            activity.requestSeat(index);
        } else if (item.getId() == R.id.to_audience) {
            activity.roomController.leaveSeat(null, uid);
        } else if (item.getId() == R.id.turn_off_mic) {
            activity.roomController.setMicMuted(uid, true);
        } else if (item.getId() == R.id.turn_on_mic) {
            activity.roomController.setMicMuted(uid, false);
        } else if (item.getId() == R.id.close_seat) {
            activity.roomController.closeSeat(index);
        } else if (item.getId() == R.id.open_seat) {
            activity.roomController.openSeat(index);
        } else if (item.getId() == R.id.show_profile) {
            final FragmentManager manager = activity.getSupportFragmentManager();
            ProfileDialog.showProfile(manager, RoomState.lookupUser(uid));
        }
    }

    public static void onMemberCountChanged(BaseChatRoomActivity activity, String[] info) {
        // info holds the room id at 0 and the count text at 1. Counts for other rooms are ignored.
        if (TextUtils.equals(info[0], activity.roomId)) {
            activity.memberCountView.setText(info[1]);
        }
    }

    public static void onUserUpdated(BaseChatRoomActivity activity, String uid) {
        activity.seatAdapter.updateUser(uid, true);
    }

    public final void requestSeat(int index) {
        // Takes a seat only when RECORD_AUDIO is granted. Without the permission, the index is
        // kept in pendingSeatIndex and the permission is requested, so the seat is taken later
        // from the permission or settings result. When AudioState reports busy, no seat is
        // requested.
        if (AudioState.isBusy(this)) {
            RoomState.getSession();
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            roomController.takeSeat(index, this, RoomState.myId);
        } else {
            pendingSeatIndex = index;
            micPermissionLauncher.launch("android.permission.RECORD_AUDIO");
        }
    }

    public final void openRoomEdit(int type) {
        // Packs the name, description and extra info for the edit dialog, and the three entries
        // stay null if room info has not loaded. type selects the dialog mode, and
        // onRoomInfoChanged passes 1 when opening on join.
        final String[] data = new String[3];
        final RoomInfo info = roomController.getRoomInfo().getValue();
        if (info != null) {
            data[0] = info.roomName;
            data[1] = info.description;
            data[2] = info.extraInfo;
        }
        final String rid = roomId;
        final RoomEditDialog editDialog = new RoomEditDialog();
        final Bundle bundle = new Bundle();
        bundle.putStringArray("d", data);
        bundle.putInt("type", type);
        bundle.putString("room", rid);
        editDialog.setArguments(bundle);
        editDialog.show(getSupportFragmentManager(), "room_edit");
    }

    public final RoomController getRoomController() {
        return roomController;
    }

    public final void markNeedsRefresh() {
        // Marks shared app state dirty now and schedules a full refresh for the next onResume.
        needsRefresh = true;
        AppStateSync.markDirty();
    }

    public final void onSeatClicked(View view, int index, SeatInfo seat) {
        // Chooses the popup for a seat tap; the host and admins count as managers. On a closed
        // seat, managers may reopen it and others get a toast under the seat. On an occupied seat,
        // managers and the occupant get a menu, while others see the profile. A null seat offers
        // actions that depend on where the user sits.
        final SeatManager seatManager = roomController.getSeatManager();
        // the room host and admins may manage every seat
        final boolean canManage = seatManager.isHost() || roomController.isAdmin(RoomState.myId);
        int[] ids = null;
        if (seat != null) {
            if (seat.isClosed()) {
                if (canManage) {
                    AlertDialogBuilder.showPopupMenu(this, view, new int[]{R.id.open_seat},
                            new SeatMenuListener(this, index, null));
                } else {
                    // The toast is centred horizontally on the seat, with its middle on the seat's
                    // bottom edge. A seat at (100, 400) of 200 by 200 with a 300 by 80 toast gives
                    // x = 100 + 100 - 150 = 50 and y = 400 + 200 - 40 = 560. A null toast view, as
                    // newer platforms return, falls back to a plain long toast.
                    final Toast toast = Toast.makeText(this, R.string.error_seat_closed, Toast.LENGTH_SHORT);
                    final View toastView = toast.getView();
                    if (toastView == null) {
                        AppUtils.showLongToast(R.string.error_seat_closed, this);
                        return;
                    }
                    toastView.measure(0, 0);
                    final int measuredWidth = toastView.getMeasuredWidth();
                    final int measuredHeight = toastView.getMeasuredHeight();
                    final int[] location = new int[2];
                    view.getLocationInWindow(location);
                    toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0] + view.getWidth() / 2 - measuredWidth / 2,
                            location[1] + view.getHeight() - measuredHeight / 2);
                    toast.show();
                }
                return;
            }
            final String uid = seat.getUserId();
            if (seatManager.isSeated(uid)) {
                if (canManage) {
                    final int[] menu;
                    if (TextUtils.equals(RoomState.myId, uid)) {
                        // A manager's own seat adds a mic item that shows the opposite of the
                        // current mute state, so the menu always offers the change.
                        final boolean muted = seatManager.isMicMuted(uid);
                        menu = new int[3];
                        menu[0] = R.id.to_audience;
                        menu[1] = muted ? R.id.turn_on_mic : R.id.turn_off_mic;
                        menu[2] = R.id.show_profile;
                    } else {
                        menu = new int[]{R.id.to_audience, R.id.show_profile};
                    }
                    AlertDialogBuilder.showPopupMenu(this, view, menu, new SeatMenuListener(this, index, uid));
                } else if (TextUtils.equals(RoomState.myId, uid)) {
                    AlertDialogBuilder.showPopupMenu(this, view,
                            new int[]{R.id.to_audience, R.id.show_profile},
                            new SeatMenuListener(this, index, uid));
                } else {
                    ProfileDialog.showProfile(getSupportFragmentManager(), RoomState.lookupUser(uid));
                }
                return;
            }
            // A seat whose user the seat manager does not count as seated just shows that user's
            // profile.
            ProfileDialog.showProfile(getSupportFragmentManager(), RoomState.lookupUser(uid));
            return;
        }
        // The empty-seat menu depends on where the user sits. Without a seat, the user gets
        // take-mic, plus close for managers. Tapping one's own seat gives leave. Sitting elsewhere
        // gives close for managers and nothing for others, so an admin on seat 2 tapping empty
        // seat 4 sees only close.
        final int mySeat = seatManager.indexOf(RoomState.myId);
        if (mySeat == -1) {
            ids = canManage ? new int[]{R.id.to_broadcast, R.id.close_seat}
                    : new int[]{R.id.to_broadcast};
        } else if (mySeat == index) {
            ids = new int[]{R.id.to_audience};
        } else if (canManage) {
            ids = new int[]{R.id.close_seat};
        }
        if (ids == null) {
            return;
        }
        AlertDialogBuilder.showPopupMenu(this, view, ids, new SeatMenuListener(this, index, RoomState.myId));
    }

    public final void postRoomUpdate() {
        // Runs the RoomUiRunnable on the main thread, so this can be called from background
        // callbacks.
        runOnUiThread(new RoomUiRunnable(this, 2));
    }

    public final void playGift(String giftName) {
        final GiftAnimationHolder holder = giftHolder;
        // Hands the holder and gift name to a GiftLoadRunnable on the shared executor, keeping the
        // file fetch off the main thread.
        AppConfig.executor.execute(new GiftLoadRunnable(0, holder, giftName));
    }

    public final void confirmGiftDialog(final androidx.fragment.app.DialogFragment dialog, String[] info,
                                        String imageUrl,
                                        int unitPriceDiamond) {
        // info[0] is the recipient id. The price and image URL go to the controller along with a
        // GiftSendCallback, and then the dialog is dismissed.
        final String toUserId = info[0];
        roomController.sendGift(unitPriceDiamond, this, new GiftSendCallback(this, 0), toUserId, imageUrl);
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_exit) {
            // Exit asks whether to leave or keep the room. If the dialog resources are missing,
            // the activity just finishes without leaving the room.
            try {
                final DialogBuilder builder = new DialogBuilder(this);
                builder.setMessage(R.string.exit_or_keep);

                final AlertDialog alert = builder.showDialog();

                builder.setConfirmButton(getString(R.string.exit),
                        R.drawable.ch_bt_red,
                        new ClickListenerAction(1, this, alert)
                );
                builder.setSecondButton(R.string.keep_chatroom,
                        R.drawable.ch_bt_ok,
                        new KeepRoomListener(this, alert)
                );
            } catch (Resources.NotFoundException nfe) {
                finish();
            }
        } else if (id == R.id.btn_num) {
            // The member list opens only once the controller is in a room.
            if (RoomController.getInstance(this, false).getCurrentRoomId() != null) {
                final MemberListDialog dialog = new MemberListDialog();
                dialog.show(getSupportFragmentManager(), "member_list");
            }
        } else if (id == R.id.btn_mic) {
            // The mic toggle reads the seat manager's current mute state and asks the controller
            // for the opposite.
            roomController.setMicMuted(RoomState.myId, !roomController.getSeatManager().isMicMuted(RoomState.myId));
        } else if (id == R.id.btn_speaker) {
            // The engine is only told the new value, so the speaker state lives in the field, and
            // the icon and engine change together.
            speakerMuted = !speakerMuted;
            v.setBackgroundResource(speakerMuted ? R.drawable.ic_speaker_off : R.drawable.ic_speaker_on);
            roomController.getAudioEngine().setSpeakerMuted(speakerMuted);
        } else if (id == R.id.bt_share) {
            // Bottom share sheet: the first row shares inside the app and the second to other
            // apps. Both listeners receive the dialog so they can dismiss it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final LayoutInflater inflater = getLayoutInflater();
            final View layoutView = inflater.inflate(R.layout.dialog_bottom_share, null);
            final AlertDialog alert = builder.create();
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setView(layoutView);
            alert.setCanceledOnTouchOutside(true);
            alert.setCancelable(true);
            final Window w = alert.getWindow();
            final WindowManager.LayoutParams p = w.getAttributes();
            // The gravity is set on the window's attributes so the sheet sits at the bottom of the
            // screen.
            p.gravity = Gravity.BOTTOM;
            TextView textView = layoutView.findViewById(R.id.tv1);
            String text = getString(R.string.share_by_sayhi, getString(com.velbetro.sayhi.R.string.app_name_sayhi));
            textView.setText(text);
            textView.setOnClickListener(new ShareClickListener(1, this, alert));
            textView = layoutView.findViewById(R.id.tv2);
            textView.setText(R.string.share_by_others);
            textView.setOnClickListener(new ShareOthersListener(this, alert));
            builder.setView(layoutView);
            alert.show();
        } else if (id == R.id.tv_title && roomController.getRoomInfo().getValue() != null) {
            // show member
            final ChatMemberDialog chMemberDialog = new ChatMemberDialog();
            chMemberDialog.show(BaseChatRoomActivity.this.getSupportFragmentManager(), "chMDlg");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, false);
        setContentView(R.layout.activity_chat_room);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");

        final ConstraintLayout frameLayout = findViewById(R.id.container);

        titleView = findViewById(R.id.tv_title);

        memberCountView = findViewById(R.id.btn_num);
        memberCountView.setOnClickListener(this);

        seatGrid = findViewById(R.id.rv_seat_grid);

        messageList = findViewById(R.id.rv_message_list);

        final ViewGroup.LayoutParams lp = messageList.getLayoutParams();
        // The message list gets the screen height minus 300 dp, but no less than 260 dp. If 300 dp
        // is 600 px and 260 dp is 520 px, a 2000 px screen gives 1400 px, while a 1000 px screen
        // gives 400 px, which is raised to 520.
        final int v = AppUtils.getScreenHeight(this);
        int h = v - DensityUtils.dpToPx(300, this);
        lp.height = Math.max(h, DensityUtils.dpToPx(260, this));
        messageList.setLayoutParams(lp);

        mixingCheckBox = findViewById(R.id.cb_mixing);

        micButton = findViewById(R.id.btn_mic);
        micButton.setOnClickListener(this);

        final View giftButton = findViewById(R.id.btn_gift);
        giftButton.setOnClickListener(new GiftButtonListener(this, 1));

        findViewById(R.id.btn_exit).setOnClickListener(this);

        findViewById(R.id.btn_speaker).setOnClickListener(this);

        final View shareButton = findViewById(R.id.bt_share);
        shareButton.setOnClickListener(this);

        final EditText input = findViewById(R.id.et_input);
        input.setOnEditorActionListener(new MessageInputListener(this));

        // returning from the system settings re-checks the record permission
        final ActivityResultContracts.StartActivityForResult settingsContract = new ActivityResultContracts.StartActivityForResult();
        final ActivityResultLauncher settingsLauncher = registerForActivityResult(settingsContract, new SettingsResultCallback(this, 0));
        final androidx.activity.result.contract.ActivityResultContracts.RequestPermission permissionContract = new androidx.activity.result.contract.ActivityResultContracts.RequestPermission();
        // The permission callback receives the settings launcher so a denial can send the user to
        // system settings.
        micPermissionLauncher = (ActivityResultLauncher) registerForActivityResult(permissionContract,
                new MicPermissionCallback(this, settingsLauncher));

        // init room
        final Intent intent = getIntent();
        // Room id from the intent. A null or empty value ends the activity unless the controller
        // is already in a room.
        roomId = intent.getStringExtra("rid");

        final RecyclerView.ItemAnimator lm = seatGrid.getItemAnimator();
        // Change animations are off on the seat grid, so per-seat notifyItemChanged updates redraw
        // without the change crossfade.
        if (lm instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) lm).setSupportsChangeAnimations(false);
        }
        seatAdapter = new SeatAdapter(this);
        seatAdapter.setListener(this);
        seatGrid.setAdapter(seatAdapter);
        // Five seats per row.
        seatGrid.setLayoutManager(new GridLayoutManager(this, 5));
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_seat_spacing);
        seatGrid.addItemDecoration(new SeatSpacingDecoration(itemSpacing));

        messageAdapter = new MessageAdapter(this);
        messageList.setAdapter(messageAdapter);
        final LinearLayoutManager layoutManager = ListLayoutFactory.create(false);
        // Stacking from the end keeps the newest messages at the bottom, and item animations are
        // switched off for the list.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(null);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_message_spacing);
        messageList.addItemDecoration(new MessageSpacingDecoration(itemSpacing));

        // a leading "#" marks a locked room
        String rname = intent.getStringExtra("rname");

        boolean isLocked;
        // Unlike "#", a leading "O" is stripped without locking. A missing or empty name becomes
        // "" and unlocked.
        if (!TextUtils.isEmpty(rname)) {
            if (rname.startsWith("#")) {
                isLocked = true;
                rname = rname.substring(1);
            } else {
                isLocked = false;
                if (rname.startsWith("O")) {
                    rname = rname.substring(1);
                }
            }
        } else {
            rname = "";
            isLocked = false;
        }

        // Owners also get the edit icon at the end of the title, matching onRoomInfoChanged.
        if (TextUtils.equals(roomId, RoomState.myId)) {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(isLocked ? R.drawable.ic_room_lock : 0, 0, R.drawable.ch_edit, 0);
        } else {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(isLocked ? R.drawable.ic_room_lock : 0, 0, 0, 0);
        }
        titleView.setText(rname);
        titleView.setOnClickListener(this);

        // join the room or not
        roomController = RoomController.getInstance(this, false);
        final String id = roomController.getCurrentRoomId();
        // When the controller is already in a room, that room wins over the intent's id and no
        // join is made, so reopening the screen keeps the existing session.
        if (!TextUtils.isEmpty(id)) {
            roomId = roomController.getCurrentRoomId();
        } else {
            if (TextUtils.isEmpty(roomId)) {
                finish();
            } else {
                // Starts the join with an empty password. A locked room then answers through the
                // password path in joinRoom.
                joinRoom("", false);

                editTitleOnJoin = TextUtils.equals(roomId, RoomState.myId)
                        && getIntent().getBooleanExtra("eTitle", false);
            }
        }

        try {
            // A null roomId here means the intent had none and no room was current. finish was
            // already called, and returning skips all the observer setup below.
            if (roomId == null) {
                AppUtils.showMessage(this, "Room not found");
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // background
        final BackgroundHolder backgroundHolder = new BackgroundHolder(this, roomId);

        final Button followButton = findViewById(R.id.bt_follow);
        // All observers below are bound to this activity's lifecycle, so updates stop reaching it
        // once it is destroyed.
        roomController.getRoomInfo().observe(this,
                roomInfo -> onRoomInfoChanged(this, followButton, input, backgroundHolder, roomInfo));

        roomController.getUserUpdates().observe(this, new RoomStateObserver(this, 1));

        roomController.getMemberCount().observe(this, new RoomObserver(this, 1));

        final ActivityResultContracts.StartActivityForResult startCrop = new ActivityResultContracts.StartActivityForResult();
        cropLauncher = (ActivityResultLauncher) registerForActivityResult(startCrop,
                (ActivityResultCallback<ActivityResult>) result -> onCropResult(this, result));

        final ActivityResultContracts.GetContent selectPhoto = new ActivityResultContracts.GetContent();
        pickerLauncher = (ActivityResultLauncher) registerForActivityResult(selectPhoto, new PhotoPickedCallback(this));

        final ActivityResultContracts.StartActivityForResult editResultContract = new ActivityResultContracts.StartActivityForResult();
        editLauncher = (ActivityResultLauncher) registerForActivityResult(editResultContract,
                (ActivityResultCallback<ActivityResult>) result -> onEditResult(this, backgroundHolder, result));

        final FollowStore.FollowManager followManager = FollowStore.FollowManager.getInstance(this);
        // The follow button shares the FollowManager singleton with the password and follow
        // helpers above.
        followButton.setOnClickListener(new ClickListenerAction(0, this, followManager));

        AppStateSync.refresh(getApplication());

        // The gift holder registers its own lifecycle observer so queued gifts resume and playback
        // stops with the screen.
        giftHolder = new GiftAnimationHolder(this);
        final View rankButton = findViewById(R.id.iv_ranking);
        rankButton.setOnClickListener(new RankingClickListener(this, 0));

        roomController.getSeatNotices().observe(this, new RoomStateObserver(this, 0));

        mixingCheckBox.setOnClickListener(new RoomViewClickListener(this, 0));
        roomController.getActiveTasks().observe(this, new ActiveTasksObserver(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onDestroy() {
        // Refreshes shared app state when the screen goes away while still in a room. Exceptions
        // from the superclass are swallowed.
        if (!TextUtils.isEmpty(roomController.getCurrentRoomId())) {
            AppStateSync.refresh(getApplication());
        }
        try {
            super.onDestroy();
        } catch (Exception ignored) {
        }

    }

    @Override
    protected final void onNewIntent(final Intent intent) {
        // A new intent for the same room changes nothing. A different room finishes this screen
        // and goes through enterRoom, which leaves the current room first. An intent without a
        // room id closes the screen only when nothing is joined.
        super.onNewIntent(intent);
        final String rid = intent.getStringExtra("rid");
        if (TextUtils.isEmpty(rid)) {
            // invalid
            if (TextUtils.isEmpty(roomController.getCurrentRoomId())) {
                // not joined either
                finish();
            }
            return;
        }
        boolean isLocked = false;
        // The name prefixes are parsed the same way as in onCreate, so "#" locks and "O" is just
        // stripped.
        String rName = intent.getStringExtra("rname");
        if (!TextUtils.isEmpty(rName)) {
            if (rName.startsWith("#")) {
                isLocked = true;
                rName = rName.substring(1);
            } else if (rName.startsWith("O")) {
                rName = rName.substring(1);
            }
        } else {
            rName = "";
        }
        if (!TextUtils.equals(rid, roomId)) {
            finish();
            enterRoom(this, rid, rName, isLocked, false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the member dialog once room info has loaded, and the event is always
        // reported as handled.
        final RoomInfo info = roomController.getRoomInfo().getValue();
        if (info != null) {
            final ChatMemberDialog chMemberDialog = new ChatMemberDialog();
            chMemberDialog.show(BaseChatRoomActivity.this.getSupportFragmentManager(), "chMDlg");
        }
        return true;
    }

    @Override
    protected final void onPause() {
        // The controller stops calling this activity while it is paused, and open
        // AlertDialogBuilder dialogs are dismissed. onResume restores the listener.
        roomController.setListener(null);
        AlertDialogBuilder.dismissAll();
        super.onPause();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        roomController.setListener(this);
        if (needsRefresh) {
            AppStateSync.refresh(getApplication());
            needsRefresh = false;
        }
    }

    /**
     * Shows the room background: an image, a video or, when there is none, a Lottie gradient. The
     * background key lives in roomTitle, and each value is mapped through BackgroundLoader and the
     * result drawn by onBackgroundLoaded. hasBackground decides whether anything is downloaded.
     */
    static final class BackgroundHolder {
        /**
         * Process-wide cache of whether another user's room has a background. It is filled only
         * after a buddy load and shared by all holders, so revisiting a room skips the load.
         */
        private final static HashMap<String, Boolean> backgroundCache = new HashMap<>();
        private boolean hasBackground = false;
        private final MutableLiveData<String> roomTitle;
        private final AppCompatActivity activity;
        private final ImageView backgroundView;

        public BackgroundHolder(final AppCompatActivity act, final String rid) {
            roomTitle = new MutableLiveData<>();
            activity = act;
            backgroundView = act.findViewById(R.id.iv_bkgrnd);
            // The owner's own room takes its flag straight from RoomState. Other rooms use a
            // cached answer, else an async buddy load when RoomState needs one, else RoomState's
            // own answer, which also posts a reload. If none applies, the flag stays false.
            if (TextUtils.equals(rid, RoomState.myId)) {
                hasBackground = RoomState.hasOwnBackground();
            } else {
                if (backgroundCache.containsKey(rid)) {
                    hasBackground = backgroundCache.get(rid);
                } else if (RoomState.needsBuddy(rid)) {
                    RoomState.loadBuddy(new BuddyLoadedCallback(act, this, rid), rid);
                } else if (RoomState.hasBackground(rid)) {
                    hasBackground = true;
                    new Handler(Looper.getMainLooper()).post(new BackgroundRefreshRunnable(this, 0));
                }
            }
            // Every value set on roomTitle, even a repeat, re-runs the loader. This is how reload
            // forces a fresh load.
            Transformations.switchMap(roomTitle, new BackgroundLoader(this, act))
                    .observe(act, c -> onBackgroundLoaded(this, act, (Pair) c));

            // The lifecycle observer reloads on start and stops video on stop.
            act.getLifecycle().addObserver(new BackgroundLifecycleObserver(act, this, rid));
        }

        public static void onRefresh(BackgroundHolder holder) {
            holder.reload();
        }

        public static void onBackgroundLoaded(BackgroundHolder holder, AppCompatActivity act, Pair c) {
            // The pair holds the file Uri, which is null on failure or without a background, and
            // flags {hasBackground, isImage}. Images load through Glide and hide any video. Videos
            // inflate the stub if needed, play and clear the image. Anything else stops the video
            // and falls back to the gradient.
            final Object data1 = c.first;
            if (data1 != null) {
                final boolean[] flags = (boolean[]) c.second;
                if (flags[0]) {
                    final boolean isImage = flags[1];
                    if (isImage) {
                        Glide.with(act).load((Uri) data1).into(holder.backgroundView);
                        VideoView videoView = findVideoView(act, false);
                        if (videoView != null) {
                            videoView.stopPlayback();
                            videoView.setVisibility(View.GONE);
                        }
                        return;
                    }
                    final VideoView videoView = findVideoView(act, true);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI((Uri) data1);
                    videoView.start();
                    holder.backgroundView.setImageDrawable(null);
                    return;
                }
            }
            final VideoView videoView = findVideoView(act, false);
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
            }
            holder.showGradient();
        }

        public static void onLifecycleEvent(BackgroundHolder holder, String rid, AppCompatActivity act,
                Lifecycle.Event event) {
            if (event.equals(Lifecycle.Event.ON_START)) { //enter room from preview
                // The owner's flag is read again on each start, so a change made while stopped is
                // picked up before the reload.
                if (TextUtils.equals(rid, RoomState.myId)) {
                    holder.hasBackground = RoomState.hasOwnBackground();
                }
                holder.reload();
            } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                VideoView videoView = findVideoView(act, false);
                if (videoView != null) {
                    videoView.stopPlayback();
                    videoView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Caches the buddy's background flag for the room id and, if the activity is still alive,
         * posts a reload to the main thread. A non-Buddy value is ignored, and exceptions are
         * printed.
         */
        public static void onBuddyLoaded(BackgroundHolder holder, String rid, AppCompatActivity act, Buddy buddy) {
            try {
                if (buddy instanceof Buddy) {
                    holder.hasBackground = buddy.hasRoomBackground();
                    backgroundCache.put(rid, holder.hasBackground);
                    if (!act.isFinishing() && !act.isDestroyed()) {
                        new Handler(Looper.getMainLooper()).post(new BackgroundRefreshRunnable(holder, 1));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the LiveData that switchMap observes. With a key and a background, a download on
         * the executor fills it. Otherwise it gets a null-Uri pair at once, which leads to the
         * gradient.
         */
        public static MutableLiveData loadBackground(AppCompatActivity act, BackgroundHolder holder, String s) {
            final MutableLiveData data = new MutableLiveData<>();
            if (!TextUtils.isEmpty(s) && holder.hasBackground) {
                AppConfig.executor.execute(() -> downloadBackground(holder, s, act, data));
            } else {
                data.postValue(new Pair<>(null, new boolean[]{holder.hasBackground, false}));
            }
            return data;
        }

        public static void onRefreshPosted(BackgroundHolder holder) {
            holder.reload();
        }

        public static void downloadBackground(BackgroundHolder holder, String s, AppCompatActivity act,
                MutableLiveData data) {
            // Blocks on Glide's file download, so it runs on the executor, and isImageBackground
            // picks the image or the video address. An ExecutionException posts a null Uri so the
            // gradient shows. An interrupt posts nothing and leaves that LiveData without a value.
            final boolean isImage = BkgPreviewActivity.isImageBackground(s);
            final String url;
            if (isImage) {
                url = AppConfig.server("https://media.example/0room_bkg/1080_1920/" + s + ".jpeg");
            } else {
                url = AppConfig.server("https://media.example/0room/" + s + ".mp4");
            }
            try {
                final File data1 = Glide.with(act)
                        .asFile().load(url).submit().get();

                data.postValue(new Pair<>(Uri.fromFile(data1), new boolean[]{holder.hasBackground, isImage}));
            } catch (ExecutionException e) {
                e.printStackTrace();
                data.postValue(new Pair<>(null, new boolean[]{holder.hasBackground, false}));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void showGradient() {
            // An empty LottieDrawable becomes the container background right away.
            // GradientLoadedListener receives the composition once it has loaded from the raw
            // resource.
            final com.airbnb.lottie.LottieDrawable drawable = new com.airbnb.lottie.LottieDrawable();
            activity.findViewById(R.id.container)
                    .setBackground(drawable);
            com.airbnb.lottie.LottieCompositionFactory.fromRawRes(activity,
                    R.raw.ch_gradient_bkg).addListener(new GradientLoadedListener(drawable));
        }

        private static VideoView findVideoView(Activity act, boolean create) {
            // With create false, this returns null until the video stub has been inflated. With
            // create true, the stub is inflated on first use and given its prepared listener;
            // afterwards the stub is gone and the view is found by id.
            VideoView videoView = act.findViewById(R.id.video_view);
            if (videoView == null && create) {
                final ViewStub stub = act.findViewById(R.id.stub_video_view);
                videoView = (VideoView) stub.inflate();
                videoView.setOnPreparedListener(new VideoPreparedListener(videoView, 0));
            }
            return videoView;
        }

        private void reload() {
            // Re-emits the current key to force a new load. Having no background or no key shows
            // the gradient instead.
            if (!hasBackground) {
                showGradient();
                return;
            }
            final String s = roomTitle.getValue();
            if (!TextUtils.isEmpty(s)) {
                roomTitle.setValue(s);
            } else {
                showGradient();
            }
        }

        public final void setRoomTitle(String title) {
            // Only changed values are set, so repeated room-info updates do not restart downloads.
            // With a current "abc", a new "abc" sets nothing, while "" or null sets "" once.
            final String v = roomTitle.getValue();
            if (TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(v)) {
                    roomTitle.setValue("");
                }
            } else if (!TextUtils.equals(v, title)) {
                roomTitle.setValue(title);
            }
        }
    }

    /**
     * Plays gift animations one at a time. Files download off the main thread and are then either
     * played or queued in pendingGifts on the main handler. playing is set when a play starts and
     * cleared through resetPlaying. A resume starts the oldest queued gift if idle, and stopping
     * halts the current one.
     */
    static final class GiftAnimationHolder {
        private final AppCompatActivity activity;
        private final ArrayList<Pair<String, File>> pendingGifts;
        private AnimView animView;
        private boolean playing;
        private final Handler handler;

        public GiftAnimationHolder(final AppCompatActivity act) {
            pendingGifts = new ArrayList<>();
            playing = false;
            activity = act;
            handler = new Handler(Looper.getMainLooper());
            act.getLifecycle().addObserver(new GiftLifecycleObserver(this));
        }

        public static void onLifecycleEvent(GiftAnimationHolder holder, Lifecycle.Event event) {
            if (event.equals(Lifecycle.Event.ON_RESUME)) {
                // Only one queued gift starts per resume, and the rest keep waiting.
                if (!holder.playing && holder.pendingGifts.size() > 0) {
                    final Pair<String, File> gift = holder.pendingGifts.remove(0);
                    holder.play(gift.second, gift.first);
                }
            } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                if (holder.animView != null) {
                    holder.animView.stopPlay();
                }
            }
        }

        public static void loadGift(GiftAnimationHolder holder, String giftName) {
            // Blocks on Glide for the animation file, so it must run off the main thread. The
            // playing check and the queue change run on the main handler, so both are touched only
            // on that thread. Download failures are printed and the gift is dropped.
            try {
                final File file = Glide.with(holder.activity)
                        .asFile().load(GiftUrls.getAnimUrl(giftName)).submit().get();
                holder.handler.post(() -> {
                    if (holder.playing) {
                        holder.pendingGifts.add(new Pair<>(giftName, file));
                    } else {
                        holder.play(file, giftName);
                    }
                });
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Static accessors let code outside the holder read its queue and handler, clear the
         * playing flag and start a play.
         */
        static ArrayList getPendingGifts(GiftAnimationHolder holder) {
            return holder.pendingGifts;
        }

        static Handler getHandler(GiftAnimationHolder holder) {
            return holder.handler;
        }

        static void resetPlaying(GiftAnimationHolder holder) {
            holder.playing = false;
        }

        static void playGift(GiftAnimationHolder holder, String giftName, File gift) {
            holder.play(gift, giftName);
        }

        private void play(final File gift, String giftName) {
            // A call while another gift plays is ignored, which is why loadGift queues instead.
            // The anim view comes from the stub on first use or from an existing view, and it gets
            // its listener once.
            if (playing) {
                return;
            }
            playing = true;
            if (animView == null) {
                View rootView = activity.findViewById(R.id.anim_view);
                if (rootView == null) {
                    final ViewStub stub = activity.findViewById(R.id.stub_gift_view);
                    rootView = stub.inflate();
                    animView = rootView.findViewById(R.id.anim_view);
                    animView.setScaleType(com.tencent.qgame.animplayer.util.ScaleType.FIT_CENTER);
                } else {
                    animView = (AnimView) rootView;
                }
                animView.setAnimListener(new GiftAnimListener(this));
            }
            // adjust layout
            View view = animView;
            try {
                // A name with exactly five "_" parts sets gravity from the fourth part (t top, b
                // bottom, else centre) and sets height to screen width times the third part over
                // the second. For a_750_500_b_x on a 1080 px screen, 1080 * 500 / 750 = 720 px at
                // the bottom. Other names keep the previous layout, and a bad number or zero base
                // is caught while play still starts.
                String[] s = giftName.split("_");
                if (s.length == 5) {
                    final FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    if (s[3].startsWith("t")) {
                        fp.gravity = Gravity.TOP;
                    } else if (s[3].startsWith("b")) {
                        fp.gravity = Gravity.BOTTOM;
                    } else {
                        fp.gravity = Gravity.CENTER;
                    }
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    final int baseWidth = Integer.parseInt(s[1]);
                    fp.height = width * Integer.parseInt(s[2]) / baseWidth;
                    view.setLayoutParams(fp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            animView.startPlay(gift);
        }
    }

}
