/*
 * Handles a choice from a message's popup menu in a group chat. Copy puts the built message text
 * on the clipboard. Delete removes the stored message and then the adapter row. Save branches on
 * the message mode: it opens a recorded media file or a picture file, or adds the text to the
 * recent smileys and shows a toast. The message text, adapter position and mode are captured when
 * the listener is built, so they must still match the row when the item is clicked.
 */
package com.velbetro.sayhi.chatview;

import android.view.Gravity;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.dialog.SmileyParser;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import common.utils.AppUtils;

import java.io.File;

class ChatMenuListener implements PopupMenu.OnMenuItemClickListener {
    final ChatGroupActivity activity;
    final String text;
    final int position;
    final int mode;

    ChatMenuListener(GroupMemberMenuBridge bridge, ChatGroupActivity a, String text, int position, int mode) {
        this.activity = a;
        this.text = text;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_group_op_copy) {
            ActivityHelper.copyText(this.activity, ProtocolParser.buildMessageText(this.activity, this.text));
        } else if (itemId == R.id.menu_group_op_delete) {
            // deleteMessage returns a count, and the row leaves the adapter only when that count
            // is above zero. This keeps the list in step with storage when nothing was deleted.
            if (ActivityHelper.deleteMessage(
                    this.activity.getContentResolver(),
                    this.activity.currentGroup.getGroupId(),
                    this.activity.messageAdapter.getItemId(this.position)) > 0) {
                this.activity.messageAdapter.removeMessage(this.position);
            }
        } else if (itemId == R.id.menu_group_op_save) {
            final var ma = this.mode;
            switch (ma) {
                // Mode 15 first looks in recDir for a file named after the second bucket element
                // plus "_v". If that file is missing, it falls back to the link head parsed from
                // the text.
                case 15 -> {
                    final String[] t = ProtocolParser.parseBucket(this.text);
                    String part = t[1] + "_v";
                    if (!new File(AppConfig.recDir, part).exists()) {
                        part = ProtocolParser.parseLinkHead(this.text);
                    }
                    AppUtils.openMediaFile(this.activity, new File(AppConfig.recDir + part), true, new PicSavedNotifier(this.activity));
                }
                // Mode 3 opens the picture named in the text from picDir, passing false where mode
                // 15 passes true.
                case 3 ->
                        AppUtils.openMediaFile(this.activity, new File(AppConfig.picDir + ProtocolParser.parsePicFileName(this.text)), false, new PicSavedCallback(this.activity));
                // Mode 12 stores the text as a recent smiley and shows a long, vertically centred
                // toast. SmileyParser turns the toast text into icons.
                case 12 -> {
                    SmileyPanel.addRecent(this.activity, this.text);
                    final var ca = this.activity;
                    String msg = ca.getString(R.string.saved) + "\ue505";
                    final Toast toast = Toast.makeText(ca, SmileyParser.getInstance(this.activity).addIcons(msg), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        }
        // Returns true for every item id and mode, including ones no branch handles, so the click
        // always counts as consumed.
        return true;
    }
}
