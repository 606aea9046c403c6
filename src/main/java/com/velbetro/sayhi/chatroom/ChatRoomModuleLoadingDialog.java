/*
 * Shows a loading dialog that installs the on-demand "chatroom" feature module through Play Core,
 * then opens the chat room list. launchChatRoom is the entry point: if the module is already
 * installed it opens the list directly, otherwise it shows this dialog. The dialog's view setup
 * starts the install, and handleResult stores the session id. handleProgress listens only while
 * the view is resumed, shows percent progress, and opens the list once the session reports
 * installed. Dismissing the dialog cancels a session that has not yet ended.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import bf.ModuleLoaderScreenHelper;

import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public class ChatRoomModuleLoadingDialog extends DialogFragment {
    private TextView msgView;
    private SplitInstallManager client;
    private final SplitInstallStateUpdatedListener progressListener =
            this::handleProgress;
    /**
     * Session id from startInstall. It stays -1 until handleResult stores it, which tells
     * onDismiss whether there is a session to check.
     */
    private int taskId = -1;
    private void handleProgress(SplitInstallSessionState progress) {
        // The listener hears every split install session of the app, so updates for other sessions
        // are dropped here.
        if (progress.sessionId() != taskId) return;
        switch (progress.status()) {
            case 2: // show download progress
                // Guards the division. For example, 300 of 1200 bytes gives 300*100/1200 = 25.
                // Multiplying first keeps integer division from yielding 0.
                if (progress.totalBytesToDownload() > 0) {
                    msgView.setText(progress.bytesDownloaded() * 100 / progress.totalBytesToDownload() + "%");
                }
                break;
            case 5: // module ready: load it and open the list
                // Makes the newly installed module's code and resources reachable from this
                // context before its activity is started by class name.
                SplitCompat.install(getContext());
                dismiss();
                openChatRoomList(getActivity());
                break;
            case 6:
            case 7:
                dismiss();
                break;
        }
    }

    /**
     * Called when startInstall completes. On failure taskId stays -1, so the following dismiss
     * neither queries nor cancels any session.
     */
    private void handleResult(Task<Integer> r) {
        if (r.isSuccessful()) {
            taskId = (int) r.getResult();
        } else {
            r.getException().printStackTrace();
            ModuleLoaderScreenHelper.toast(getActivity(),
                    R.string.error_try_later);
            dismiss();
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    /**
     * Starts the module's activity by a class name string rather than a class reference, passing
     * the signed-in member's data as extras.
     */
    private static void openChatRoomList(Activity activity) {
        Intent i = new Intent();
        i.setClassName(activity, "com.dorraro.voice.ChatRoomListDynamicActivity");
        // the list sets the module up for the signed-in member: hi number, name, avatar file and level as
        // the login left them, and the owner entry (the member; the module reads no owner times, 0 for none)
        final String hi = IMWrap.getInstance().getMyHiNo();
        i.putExtra("chrl.dt", hi).putExtra("chrl.dt2", ServiceStub.displayName)
                .putExtra("chrl.dt3", IMWrap.getInstance().getMyIconLink()).putExtra("chrl.dt4", ServiceStub.level)
                .putExtra("chrl.dt6", new String[]{hi, "0", "0"});
        activity.startActivity(i);
        // Runs after startActivity so the transition applies to the launch just made.
        ModuleLoaderScreenHelper.applySlideTransition(activity);
    }

    /**
     * The installed check uses a fresh SplitInstallManager. The names in getInstalledModules must
     * match getRoomKey exactly for the direct path to be taken.
     */
    public static void launchChatRoom(FragmentActivity fa) {
        String key = getRoomKey(fa);
        boolean installed = SplitInstallManagerFactory.create(fa)
                .getInstalledModules()
                .contains(key);
        if (installed) {
            // 已安装：直接进入
            openChatRoomList(fa);
        } else {
            // 未安装：展示“加载弹窗”
            ChatRoomModuleLoadingDialog dialog = new ChatRoomModuleLoadingDialog();
            dialog.show(fa.getSupportFragmentManager(), ChatRoomModuleLoadingDialog.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_load_anim, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background lets only the inflated layout show.
        requireDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        r5.DialogContentTint.apply(getContext(), view);
        msgView = view.findViewById(R.id.tv_msg);

        final TextView mTvTitle = view.findViewById(R.id.tv_title);

        final String key = getRoomKey(getActivity());

        // 拿默认 client
        client = SplitInstallManagerFactory.create(getActivity());

        // 开始安装任务
        SplitInstallRequest req = SplitInstallRequest.newBuilder()
                .addModule(key)
                .build();

        // The install starts each time the view is created, and its result arrives asynchronously
        // in handleResult.
        client.startInstall(req)
                .addOnCompleteListener(this::handleResult);

        // 生命周期中注册/注销进度监听
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Tied to the view lifecycle so the listener, which writes to msgView, is
                // registered only while the view exists and is resumed.
                if (event.equals(Lifecycle.Event.ON_RESUME)) {
                    client.registerListener(progressListener);
                } else if (event.equals(Lifecycle.Event.ON_PAUSE)) {
                    client.unregisterListener(progressListener);
                }
            }
        });

        // 取消按钮
        view.findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Copied to a final local for use inside the asynchronous callback.
        final int id = taskId;
        if (id != -1) {
            client.getSessionState(id).addOnCompleteListener(s -> {
                // 5 installed, 6 failed, 7 cancelled: the session has ended, nothing to cancel
                int st = s.isSuccessful() ? s.getResult().status() : 5;
                if (st != 5 && st != 6 && st != 7) {
                    client.cancelInstall(id);
                }
            });
        }
    }


    /**
     * The single module name used for both the installed check and the install request.
     */
    private static String getRoomKey(Context context) {
        //noinspection UnnecessaryLocalVariable
        String key = "chatroom";
        return key;
    }
}
