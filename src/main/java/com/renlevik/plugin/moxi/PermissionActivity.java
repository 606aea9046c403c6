/*
 * Short-lived activity that asks for the record-audio permission under request code 105 and closes
 * as soon as an answer arrives. PermissionManager drives the request and calls back with the
 * result. That result is wrapped in a ResultTask and run on DownloadManager's executor. The
 * system's answer reaches the callback only because onRequestPermissionsResult forwards it to the
 * same PermissionManager instance created in onCreate.
 */
package com.renlevik.plugin.moxi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.velbetro.sayhi.moxi_app.R;
import com.velbetro.sayhi.SharedState;

import download.DownloadManager;

import helper.PermissionManager;

import locale.LanguageHelper;

import tasks.ResultTask;

public class PermissionActivity extends Activity {
    private PermissionManager permissionHelper;


    /**
     * Static, so one value is shared by all instances of this activity.
     */
    public static SharedState sharedState;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        LanguageHelper.applyLocale(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionManager(this);
        permissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO, 105, new PermissionManager.PermissionCallback() {

            @Override
            public final void onPermissionResult(int requestCode, int result) {
                SharedState ss = sharedState;
                try {
                    // Executor failures are only logged, so finish below runs whatever happens to
                    // the task.
                    DownloadManager.executor.execute(new ResultTask(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public final String getTitle(int requestCode) {
                // Title and message use the same explanation string for code 105; any other code
                // gets an empty string.
                switch (requestCode) {
                    case 105:
                        return getString(R.string.permission_record_audio_explain);
                }
                return "";
            }

            @Override
            public final String getMessage(int requestCode) {
                switch (requestCode) {
                    case 105:
                        return getString(R.string.permission_record_audio_explain);
                }
                return "";
            }

        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper gets first claim on the result; only a result it does not handle, or one
        // arriving before onCreate set it, reaches the default handling.
        if (permissionHelper != null && permissionHelper.handlePermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
