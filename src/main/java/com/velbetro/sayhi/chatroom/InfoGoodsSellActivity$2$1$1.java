package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;
import android.widget.TextView;

import com.velbetro.sayhi.R;

import common.utils.Place;

/**
 * The picked index is a position in places, in the same order as the names shown. Setting location
 * is what lets publishing proceed.
 */
final class InfoGoodsSellActivity$2$1$1 implements DialogInterface.OnClickListener {

            final InfoGoodsSellActivity$2$1 parent;

            InfoGoodsSellActivity$2$1$1(InfoGoodsSellActivity$2$1 parent) {
                super();
                this.parent = parent;
            }

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                this.parent.outer.activity.location = (Place) this.parent.places.get(which);
                ((TextView) this.parent.outer.activity.findViewById(R.id.tv_location)).setText(
                        this.parent.outer.activity.location.name);
            }
}
