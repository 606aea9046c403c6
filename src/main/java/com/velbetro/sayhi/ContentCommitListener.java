package com.velbetro.sayhi;

import android.net.Uri;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

/**
 * A GIF or picture the keyboard commits into the bubble chat's field is sent by its web address,
 * the way a GIF picked from the search is (the activity's QueryModel); other content goes on to
 * the field.
 */
class ContentCommitListener implements OnReceiveContentListener {
    private final BubbleChatActivity.BubbleChatFragment fragment;

    ContentCommitListener(BubbleChatActivity.BubbleChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        final Uri link = payload.getLinkUri();
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null || link == null
                || !("http".equals(link.getScheme()) || "https".equals(link.getScheme()))) {
            return payload;
        }
        TenorGifHelper.QueryModel.get3(activity).query.setValue(link.toString());
        return null;
    }
}
