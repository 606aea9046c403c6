package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;
import android.widget.TextView;

import com.velbetro.sayhi.R;

import common.utils.Place;

/**
 * The picked index is a position in places, in the same order as the names shown, so it maps to
 * the right Place. Setting location is what lets publishing proceed.
 */
final class InfoGoodsBuyActivity$1$1$1 implements DialogInterface.OnClickListener {

            final InfoGoodsBuyActivity$1$1 parent;

            InfoGoodsBuyActivity$1$1$1(InfoGoodsBuyActivity$1$1 parent) {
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
