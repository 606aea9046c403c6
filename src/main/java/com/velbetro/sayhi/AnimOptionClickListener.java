package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The options of one animation, in the dialog's order: send it to a buddy as a stamp, view it full
 * screen, save it as a GIF, share it as a GIF.
 */
class AnimOptionClickListener implements DialogInterface.OnClickListener {
    private final int action;
    private final Context context;
    private final String name;
    private final String pkg;

    AnimOptionClickListener(int action, Context context, String name, String pkg) {
        this.action = action;
        this.context = context;
        this.name = name;
        this.pkg = pkg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String stamp = "W://STAMP_" + name;
        switch (which) {
            case 0:
                context.startActivity(new Intent(context, SelectBuddyActivity.class).putExtra("chrl.txt", stamp));
                break;
            case 1:
                ActivityHelper.openAnimShow((Activity) context, stamp);
                break;
            default:
                // 2 saves, 3 shares (the type the dialog fragment reads)
                AnimListActivity.GifEncoderDialogFragment.showGifEncoder((AnimListActivity) context, pkg, name, which - 2);
                break;
        }
    }
}
