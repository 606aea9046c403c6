/*
 * Callback that shows a long message with the pic_saved string on the fragment's activity each
 * time it is invoked. The status and reason it receives are not read, so every call shows the same
 * text.
 */
package com.velbetro.sayhi.vip;

import app.ui.widget.ObjectCallback;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.VideoCaptureApi21Activity;

import common.utils.AppUtils;

public final class PhotoSavedListener implements ObjectCallback {

    public final VideoCaptureApi21Activity.VideoCaptureFragment fragment;

    public PhotoSavedListener(VideoCaptureApi21Activity.VideoCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItem(int status, Object reason) {
        AppUtils.showLongMessage(fragment.getActivity(),
                fragment.getString(R.string.pic_saved));
    }

}
