package com.velbetro.sayhi;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import common.utils.AppUtils;

/**
 * The GIF was saved to the shared pictures (code 0 and its address): for a share ("t" 1) the
 * chooser opens with it, for a save a toast says so. Either way the dialog closes.
 */
class ShareResultHandler implements share.ResultCallback {
    private final AnimListActivity.GifEncoderDialogFragment fragment;
    private final int action;

    ShareResultHandler(AnimListActivity.GifEncoderDialogFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onResult(final int code, final String location) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        final boolean share = fragment.getArguments() != null && fragment.getArguments().getInt("t") == 1;
        activity.runOnUiThread(() -> {
            if (code != 0) {
                AppUtils.showToast(activity, R.string.error_try_later);
            } else if (share) {
                final Intent intent = new Intent(Intent.ACTION_SEND).setType("image/gif")
                        .putExtra(Intent.EXTRA_STREAM, Uri.parse(location))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
            } else {
                AppUtils.showToast(activity, R.string.saved_to_local);
            }
            fragment.dismissAllowingStateLoss();
        });
    }
}
