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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.c_2;

import bf.y1_2;

import com.velbetro.sayhi.R;

import wa.d_2;
import wa.f_2;
import wa.g_2;

import za.e_2;

/**
 * Shown when the chat room module is not installed yet; it starts the install request for the
 * "chatroom" key and tracks its progress.
 */
public class ChatRoomModuleLoadingDialog extends c_2 {
    private TextView msgView;
    private wa.c_2 client;
    private final g_2 progressListener =
            this::handleProgress;
    private int taskId = -1;
    private void handleProgress(f_2 progress) {
        // taskId stays -1 until handleResult stores the id, so any progress arriving before that
        // is dropped.
        if (progress.l() != taskId) return;
        switch (progress.m()) {
            case 2: // show download progress
                if (progress.n() > 0) {
                    // Integer percent, multiplied before dividing: 512 of 2048 gives "25%". The
                    // n() > 0 check avoids division by zero.
                    msgView.setText(progress.c() * 100 / progress.n() + "%");
                }
                break;
            case 5: // module ready: load it and open the list
                wa.b_2.a(B());
                k2();
                openChatRoomList(f());
                break;
            case 6:
            case 7:
                k2();
                break;
        }
    }

    private void handleResult(e_2 r) {
        if (r.g()) {
            taskId = (int) r.e();
        } else {
            r.d().printStackTrace();
            y1_2.K(f(),
                    R.string.error_try_later);
            k2();
        }
    }

    private void onCancelClicked(View v) {
        k2();
    }

    private static void openChatRoomList(Activity activity) {
        Intent i = new Intent();
        // The target is named by string, so a rename of that activity is not caught at compile
        // time.
        i.setClassName(activity, "com.dorraro.voice.ChatRoomListActivity");
        activity.startActivity(i);
        y1_2.m(activity);
    }

    public static void launchChatRoom(FragmentActivity fa) {
        String key = getRoomKey(fa);
        boolean installed = d_2.a(fa)
                .c()
                .contains(key);
        // The key must match the one requested in e1, or the module is fetched again every time.
        if (installed) {
            // 已安装：直接进入
            openChatRoomList(fa);
        } else {
            // 未安装：展示“加载弹窗”
            ChatRoomModuleLoadingDialog dialog = new ChatRoomModuleLoadingDialog();
            dialog.y2(fa.P(), ChatRoomModuleLoadingDialog.class.getSimpleName());
        }
    }

    @Override
    public View J0(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_load_anim, container, false);
    }

    @Override
    public void e1(View view, Bundle savedInstanceState) {
        super.e1(view, savedInstanceState);
        n2().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        r5.l_2.o0(B(), view);
        msgView = view.findViewById(R.id.tv_msg);

        final TextView mTvTitle = view.findViewById(R.id.tv_title);

        final String key = getRoomKey(f());

        // 拿默认 client
        client = d_2.a(f());

        // 开始安装任务
        wa.e_2 req = wa.e_2.c()
                .b(key)
                .d();

        client.a(req)
                .a(this::handleResult);

        // 生命周期中注册/注销进度监听
        h0().b().a(new androidx.lifecycle.i_2() {
            @Override
            public void c(androidx.lifecycle.k_2 source, androidx.lifecycle.g_2.b_2 event) {
                if (event.equals(androidx.lifecycle.g_2.b_2.ON_RESUME)) {
                    client.e(progressListener);
                } else if (event.equals(androidx.lifecycle.g_2.b_2.ON_PAUSE)) {
                    client.f(progressListener);
                }
            }
        });

        // 取消按钮
        view.findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // With taskId still -1 no request id is known yet, so nothing is passed to the client.
        if (taskId != -1 && !client.b(taskId).f()) {
            client.d(taskId);
        }
    }


    private static String getRoomKey(Context context) {
        //noinspection UnnecessaryLocalVariable
        String key = "chatroom";
        return key;
    }
}
