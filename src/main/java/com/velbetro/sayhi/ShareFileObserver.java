package com.velbetro.sayhi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import java.io.File;

/**
 * The GIF is encoded: it is saved to the shared pictures (then saved or shared as the dialog was
 * asked), after the storage permission where the Android version needs it.
 */
class ShareFileObserver implements Observer<File> {
    private final AnimListActivity.GifEncoderDialogFragment fragment;
    private final int target;
    private final ShareResultHandler handler;
    private final ActivityResultLauncher<String> permissionLauncher;

    ShareFileObserver(AnimListActivity.GifEncoderDialogFragment fragment, int target, ShareResultHandler handler,
                      ActivityResultLauncher<String> permissionLauncher) {
        this.fragment = fragment;
        this.target = target;
        this.handler = handler;
        this.permissionLauncher = permissionLauncher;
    }

    @Override
    public void onChanged(File file) {
        if (file == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(fragment.requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AnimListActivity.GifEncoderDialogFragment.shareGif(fragment, handler, true);
        } else {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
