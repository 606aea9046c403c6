package com.melrabex.chatroulette.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.velbetro.sayhi.profile.ProfileOthersActivity;

/** The older profile screen's large avatar: the bytes it handed over in ProfileOthersActivity.avatarBytes; a tap closes it. */
public class AvatarDialog extends Dialog {

    public AvatarDialog(Activity activity) {
        super(activity);
        final ImageView iv = new ImageView(activity);
        final byte[] b = ProfileOthersActivity.avatarBytes;
        if (b != null) {
            iv.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(iv);
    }
}
