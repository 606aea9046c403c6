/*
 * Opens a capture screen that needs camera and microphone access before it can show anything. On
 * create it sets up a transparent toolbar and collects the entries of PERMISSIONS that are not yet
 * granted. It then either installs a capture fragment into the container at once or asks for the
 * missing permissions. The permission result either finishes the activity or installs the same
 * fragment from a posted runnable. The installed fragment is kept in captureFragment, which
 * confirmCancel reads to decide whether leaving needs a confirmation dialog.
 */
package com.velbetro.sayhi.chatroom;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.velbetro.sayhi.DismissClickListener;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.ArrayList;

import common.utils.AppUtils;
import common.utils.NavigationUtils;
import common.customview.CustomAlertBuilder;
import ui.DeviceInfo;
import ui.ViewHelper;

public class ShowCreateActivityCompat extends SwipeActionBarActivity {

    public static final int PERMISSION_GRANTED_CODE = 0;
    /**
     * Each entry not yet granted goes into one runtime request; entries already granted are
     * skipped.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Null until a fragment is installed, and it stays null when a request is denied, since the
     * activity then finishes; confirmCancel treats null as nothing to confirm.
     */
    private CaptureFragment captureFragment;

    @Override
    protected final void onCreate(Bundle extra) {
        super.onCreate(extra);
        final View root = ViewHelper.inflateContentView(this, R.layout.show_create_compat, true, false);
        final Toolbar bar = findViewById(R.id.toolbar);
        if (DeviceInfo.hasCustomBackground()) {
            root.setBackgroundColor(ViewHelper.getThemeBackgroundColor(this));
        }
        bar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(bar);
        // Not null here, because the toolbar was just installed as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setLightStatusBar(this, false);
        final Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Sized to the permission count, the most entries it can hold.
        ArrayList<String> needed = new ArrayList<>(PERMISSIONS.length);
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                // WRITE_EXTERNAL_STORAGE is not requested on API 29 and above
                if(TextUtils.equals(p, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    continue;
                }
                needed.add(p);
            }
        }
        // With nothing to ask for, the fragment goes in during onCreate and no request is made.
        if (needed.size() == 0) {
            // An SDK below N gets the legacy fragment and N or above gets the Camera2 one; the
            // permission result path makes the same choice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                captureFragment = new LegacyCaptureFragment();
            } else {
                captureFragment = new Camera2CaptureFragment();
            }
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever the container holds, so a second install still leaves one
            // fragment under this tag.
            t.replace(R.id.container, captureFragment, "VideoCapture");
            t.commit();
        } else {
            // requestPermissions takes an array, so the missing names are copied over in order.
            final String[] permissionArray = new String[needed.size()];
            for (int i = 0; i < needed.size(); i++) permissionArray[i] = needed.get(i);
            // request code 100 is checked in onRequestPermissionsResult
            ActivityCompat.requestPermissions(this, permissionArray, 100);
        }
        // Registered on every create, whichever branch ran above.
        NavigationUtils.registerBackHandler(this, new ActivityCallback(this, 9), 3);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied permission closes the screen. An empty grantResults array, from a dismissed
        // request, closes it too.
        if (requestCode == 100) {
            if (grantResults.length == 0) {
                finish();
                return;
            }
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            final Window w = getWindow();
            // The commit runs from a message posted to the decor view rather than inside this
            // callback; on IllegalStateException the runnable reposts itself, so it keeps trying
            // until a commit goes through.
            w.getDecorView().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            captureFragment = new LegacyCaptureFragment();
                        } else {
                            captureFragment = new Camera2CaptureFragment();
                        }
                        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                        t.replace(R.id.container, captureFragment, "VideoCapture");
                        t.commit();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        // retry on the next frame
                        w.getDecorView().postDelayed(this, 0);
                    }
                }
            }, 0);
        }
    }

    /**
     * Returns true and shows a confirm dialog when a fragment exists and its mode is anything but
     * CAMERA_PREVIEW; the positive button gets CancelVideoListener and the negative one a
     * DismissClickListener. It returns false, with no dialog, when no fragment is installed or the
     * fragment is still in CAMERA_PREVIEW.
     */
    public static boolean confirmCancel(final ShowCreateActivityCompat a) {
        if (a.captureFragment != null && !a.captureFragment.mode.equals(CaptureFragment.CaptureMode.CAMERA_PREVIEW)) {
            new CustomAlertBuilder(1, a, false)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.msg_cancel_video)
                    .setPositiveButton(R.string.ok, new CancelVideoListener(a))
                    .setNegativeButton(R.string.cancel, new DismissClickListener(2)).show();
            return true;
        }
        return false;
    }
}
