/*
 * Offers ways to share a created item identified by the intent's id. Three buttons all route
 * through onClick, which builds a link from shareId and a message from the optional prompt extra
 * or a default string. The first button shares through ShareUtils, the second runs a ShareTask on
 * the shared executor, and the third copies the link. Both extras are read in onCreate before any
 * click can arrive, and a touch listener is set on the root layout.
 */
package com.velbetro.sayhi.chatroom;

import android.os.Bundle;
import android.view.View;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.R;

import common.utils.ShareTask;
import common.utils.ShareUtils;
import ui.DeviceInfo;

public class ShowShareCreatedActivity extends android.app.Activity implements View.OnClickListener {


    public final static int defaultCode = 0;

    private String shareId;

    @Override
    public void onClick(final View v) {
        try {
            final String shareLink = "https://app.example/show?id=" + shareId;
            // A null or empty prompt falls back to the default show_prompt_msg string.
            final String msg = (prompt != null && prompt.length() > 0)
                ? prompt
                : getString(R.string.show_prompt_msg);
            final int id = v.getId();
            if (id == R.id.bt_facebook) {
                ShareUtils.shareFacebook(this, msg, shareLink);
            } else if (id == R.id.bt_twitter) {
                final String sid = shareId;
                AppConfig.executor.execute(new ShareTask(sid, this, msg, shareLink, 2));
            } else if (id == R.id.bt_copy_link) {
                ActivityHelper.copyText(this, shareLink);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set in onCreate from the intent, and null when the extra is absent.
     */
    private String prompt;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareId = getIntent().getStringExtra("chrl.dt");
        prompt = getIntent().getStringExtra("chrl.dt3");
        setContentView(R.layout.show_share_created);
        final View facebookButton = findViewById(R.id.bt_facebook);
        facebookButton.setOnClickListener(this);
        DeviceInfo.applyTheme(facebookButton);
        final View twitterButton = findViewById(R.id.bt_twitter);
        twitterButton.setOnClickListener(this);
        DeviceInfo.applyTheme(twitterButton);
        final View cpLinkButton = findViewById(R.id.bt_copy_link);
        cpLinkButton.setOnClickListener(this);
        DeviceInfo.applyTheme(cpLinkButton);
        final View rootLayout = findViewById(R.id.layout_total);
        rootLayout.setOnTouchListener(new LayoutTouchListener(this, rootLayout));
    }
}
