package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;

import app.adapter.ChatCursorAdapter;
import app.ui.widget.ServiceAccess;
import common.utils.AppUtils;

/**
 * The options of a long-pressed chat message: details, copy (or save the picture or video, or add
 * the smiley), delete and resend (MessageItemClickListener). Messages of the message center can
 * only be deleted (CopyAllClickListener).
 */
public class MessageOptionsDialog extends Dialog {

    final Activity activity;
    private final Buddy buddy;

    public MessageOptionsDialog(Activity activity, Buddy buddy) {
        super(activity, R.style.dialog);
        AppUtils.setDialogDim(this, 0.5f);
        this.activity = activity;
        this.buddy = buddy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(activity);
        final String[] items;
        if (buddy.isSystemAccount()) {
            items = new String[]{activity.getString(R.string.message_delete)};
            list.setOnItemClickListener(new CopyAllClickListener(this, buddy));
        } else {
            items = new String[]{activity.getString(R.string.message_details), activity.getString(secondItem()),
                    activity.getString(R.string.message_delete), activity.getString(R.string.message_resend)};
            list.setOnItemClickListener(new MessageItemClickListener(this, buddy));
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        setContentView(list);
    }

    /** What the second entry does for the selected message's type (as MessageItemClickListener acts). */
    private int secondItem() {
        try {
            final ChatCursorAdapter cursor = ((ServiceAccess) activity).getFileService();
            switch (ProtocolParser.getMessageType(cursor.getMessageAt(cursor.getSelectedPosition()))) {
                case 3:
                    return R.string.message_save_picture;
                case 15:
                    return R.string.message_save_video;
                case 12:
                    return R.string.message_add_smiley;
                default:
                    return R.string.message_copy;
            }
        } catch (Exception e) {
            return R.string.message_copy;
        }
    }
}
