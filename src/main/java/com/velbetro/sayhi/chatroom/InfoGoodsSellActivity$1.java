package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

import com.velbetro.sayhi.ChatMedia;

/**
 * Media menu choice. Item 0 of select_media takes a photo and any other item picks one, so the
 * array's first entry must stay the camera option.
 */
final class InfoGoodsSellActivity$1 implements DialogInterface.OnClickListener {

                                    final InfoGoodsSellActivity activity;

                                    InfoGoodsSellActivity$1(InfoGoodsSellActivity activity) {
                                                super();
                                                this.activity = activity;
                                    }

                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                                if (which == 0) {
                                                            ChatMedia.takePhoto(this.activity);
                                                } else {
                                                            ChatMedia.pickPhoto(this.activity);
                                                }
                                    }
}
