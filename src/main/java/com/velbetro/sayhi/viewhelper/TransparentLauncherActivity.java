/*
 * Routes on the int in EXTRA_SUBJECT (default 1) to one of four actions: a chat start with a
 * DialogCallback, a pending media request held by PendingHelper, a direct chat start, or an
 * immediate finish. While started, it is registered on EventBus, so it also picks up the sticky
 * TikTok AuthEvent of type 6 and hands the credentials to a background PendingTask.
 * onActivityResult forwards results to the active Twitter login button when one exists.
 */
package com.velbetro.sayhi.viewhelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.twitter.sdk.android.core.identity.MyTwitterLoginButton;
import com.ui.AuthEvent;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppGlobals;
import com.velbetro.sayhi.ChatUtils;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.points.PointsUtils;

import common.utils.MediaUtils;
import common.utils.AppUtils;

import contract.ResultContract;

import helpers.ActivityCallback;
import helpers.DialogCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tasks.PendingTask;

public class TransparentLauncherActivity extends AppCompatActivity {
    /**
     * Created only in mode 2 and released in onDestroy.
     */
    private ChatUtils.PendingHelper pendingHelper = null;

    public static final int DEFAULT_VALUE = 0;
    /**
     * Read from the intent in onCreate; 1 matches the default used there.
     */
    private int launchMode = 1;


    public static final class SubjectLaunchContract
            extends ResultContract<int[], ActivityResult> {

        @NonNull
        @Override
        public final Intent createIntent(@NonNull ComponentActivity context, Object input) {
            // Only the first element of the input array is sent, as the EXTRA_SUBJECT mode.
            int[] subjects = (int[]) input;
            Intent intent = new Intent(context, TransparentLauncherActivity.class);
            intent.putExtra(Intent.EXTRA_SUBJECT, subjects[0]);
            return intent;
        }

        @Override
        public final Object parseResult(Intent intent, int resultCode) {
            // The result code and intent are returned inside an ActivityResult without changes.
            return new ActivityResult(resultCode, intent);
        }
    }


    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Results go to the Twitter login button only while one is set as active.
        if (MyTwitterLoginButton.activeButton != null) {
            Uri photoUri = MediaUtils.photoUri;
            MyTwitterLoginButton.getActive(this).deliverResult(requestCode, resultCode, data);
        }
        if (launchMode == 5) {
            final String[] items=PointsUtils.items;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchMode = getIntent().getIntExtra(Intent.EXTRA_SUBJECT, 1);
        if (launchMode == 1) {
            ChatUtils.startWithCallback(this, new DialogCallback(this, 1));
        } else if(launchMode == 2){
            pendingHelper = new ChatUtils.PendingHelper(this);
            pendingHelper.start(
                    MediaUtils.createPendingRequest(this, new ActivityCallback(this)));
        } else if (launchMode == 3) {
            ChatUtils.startDirect(this);
        } else if (launchMode == 5) {
            final String referrerUrl = this.getIntent().getStringExtra("android.intent.extra.REFERRER");
            final String[] items=PointsUtils.items;
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // pendingHelper stays null unless launchMode was 2, hence the check.
        if (null!=pendingHelper) {
            pendingHelper.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(AuthEvent event) {
        if (event.type == 6) {
            // Removing the sticky event keeps it from being delivered again on the next register
            // in onStart.
            EventBus.getDefault().removeStickyEvent(event);
            // Indexes follow TikTokEntryActivity's array: 0 is the open id, 1 the access token and
            // 3 the display name; the avatar at 2 is not read here.
            String[] data = (String[])event.data;
            final String openId = data[0];
            final String accessToken = data[1];
            final String userName = data[3];
            // Without a network or a logged-in user, a toast is shown and the credentials are
            // dropped, since the event was already removed.
            if (AppUtils.isNetworkAvailable(this) && AppGlobals.isLoggedIn()) {
                ChatUtils.showProgress(R.string.please_wait, this);
                AppConfig.executor.execute(new PendingTask(3,this,userName,accessToken,this,openId));
            } else {
                try { AppUtils.showToast(R.string.error_not_connected, this); }
                catch (Exception e){ e.printStackTrace(); }
            }
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the pair balanced; a sticky
        // event posted while stopped is delivered at the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
