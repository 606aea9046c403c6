package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

/**
 * The share button of the GIF viewer (the GIF is copied to the share folder, then offered) and of
 * the picture viewer (the shown picture is offered).
 */
final class ShareClickListener implements View.OnClickListener {
    private final int action;
    private final TenorGifViewActivity.TenorGifFragment fragment;
    private final TenorGifHelper.GifPreviewModel vm;
    private final Activity activity;

    ShareClickListener(int action, TenorGifViewActivity.TenorGifFragment fragment, TenorGifHelper.GifPreviewModel vm) {
        this.action = action;
        this.fragment = fragment;
        this.vm = vm;
        this.activity = null;
    }

    ShareClickListener(Activity activity) {
        this.action = 0;
        this.fragment = null;
        this.vm = null;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (fragment != null) {
            TenorGifViewActivity.TenorGifFragment.saveGif(fragment, vm);
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, activity.getIntent().getData());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
