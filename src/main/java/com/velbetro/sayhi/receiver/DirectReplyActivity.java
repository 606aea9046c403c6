package com.velbetro.sayhi.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatNotifier;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.PrefsUtil;
import com.velbetro.sayhi.ServiceStub;

import d5.ReplyTask;

import common.utils.AppUtils;
import common.utils.MediaUtils;

public class DirectReplyActivity extends AppCompatActivity {

    private void sendQuickReply(
            @NonNull final String buddyId,
            @NonNull final CharSequence reply,
            @NonNull final Buddy buddy,
            long msgTimeStamp) {

        final var doubles = PrefsUtil.unreadTimestamps;
        if (msgTimeStamp < 0) {
            msgTimeStamp = -msgTimeStamp;
        }
        try {
            if (! (buddyId.startsWith("100")&&buddyId.length()==5)) {
                final var uriSound = MediaUtils.soundUri;
                var pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? pm.isInteractive() : pm.isScreenOn()) {
                    String userId = ServiceStub.hiNo;
                    if (userId == null) {
                        ServiceStub.hiNo = PrefsUtil.loadUserId(this);
                    }
                    else if (userId.length() == 0) {
                        ServiceStub.hiNo = PrefsUtil.loadUserId(this);
                    }
                    if (ServiceStub.hiNo != null && ServiceStub.hiNo.length() != 0) {
                        userId = ServiceStub.hiNo;
                        if (!doubles.containsKey(buddyId)) {
                            SharedPreferences localPrefs =
                                    getSharedPreferences("URe" + userId, Context.MODE_PRIVATE);
                            long tmt = localPrefs.getLong(buddyId, 0L);
                            if (tmt < 0) {
                                tmt = -tmt;
                            }
                            if (tmt <= msgTimeStamp) {
                                localPrefs.edit().remove(buddyId).apply();
                            }
                        } else if (doubles.get(buddyId) <= msgTimeStamp) {
                            doubles.remove(buddyId);
                        }
                        if (AppUtils.isNetworkAvailable(this) &&  ServiceStub.isLoggedIn()) {
                            ServiceStub.executor.execute(new ReplyTask(
                                    userId, buddyId, msgTimeStamp));
                        } else {
                            if (PrefsUtil.pendingReadTimestamps.containsKey(buddyId)) {
                                if (PrefsUtil.pendingReadTimestamps.get(buddyId) < msgTimeStamp) {
                                    PrefsUtil.pendingReadTimestamps.put(buddyId, msgTimeStamp);
                                }
                            } else {
                                PrefsUtil.pendingReadTimestamps.put(buddyId, msgTimeStamp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reply.length() == 0) {
            return;
        }
        final boolean inChat = ServiceStub.currentBuddy != null && buddyId.equals(ServiceStub.currentBuddy.getId());
        IMWrap.getInstance().sendText(
                buddyId,
                reply.toString(), inChat, true,
                (resultCode, message) -> {
                        DirectReplyActivity.this.runOnUiThread(
                                new ReplyResultTask(this, resultCode, inChat, buddyId, buddy));
                        ChatNotifier.cancelNotification(DirectReplyActivity.this, buddyId);
                });

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final var intent = getIntent();

        String message_id_info = intent.getStringExtra("chrl.dt");
        CharSequence text;
        if(intent.hasExtra("chrl.dt2")) {
            text = intent.getStringExtra("chrl.dt2");
        } else {
            Bundle bundle = RemoteInput.getResultsFromIntent(intent);
            text = "";
            if (bundle != null) {
                text = bundle.getCharSequence("ktReply");
            }
        }

        if (!(message_id_info == null ||
                message_id_info.indexOf("_") == -1 ||
                text == null ||
                text.toString().trim().length()==0 ||
                text.toString().startsWith("B://"))
        ) {
            final String[] msg_id_info_arr = message_id_info.split("_");
            final String from_id = msg_id_info_arr[0];
            final int msg_id = Integer.valueOf(msg_id_info_arr[1]);
            final int from_gender = Integer.valueOf(msg_id_info_arr[2]);
            final long time_stamp = Long.valueOf(msg_id_info_arr[3]);

            final Buddy buddy = new Buddy(from_id, "", msg_id);
            buddy.setGender(from_gender);

            if (ServiceStub.isLoggedIn()) {

                sendQuickReply(from_id, text, buddy, time_stamp);

            } else {
                if (PrefsUtil.shouldDropReply(this)) {

                    ChatNotifier.cancelNotification(DirectReplyActivity.this, from_id);
                    finish();
                    return;
                }
                sendQuickReply(from_id, text, buddy, time_stamp);
            }
            try {
                IMWrap.getInstance().bindActivity(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // some kind of invalid notification
            if ( message_id_info != null) {
                PrefsUtil.discardReply(this, message_id_info);
                ChatNotifier.cancelNotification(this, message_id_info);
            }
            finish();
        }

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        try {
            IMWrap.getInstance().unbindFromService(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
