package com.velbetro.sayhi.chatroom;

import android.app.AlertDialog;

import com.velbetro.sayhi.R;

import common.utils.Place;
import common.utils.AppUtils;

import java.util.ArrayList;

/**
 * Runs on the UI thread with the parsed places. An empty list shows locate_error instead of an
 * empty dialog.
 */
final class InfoGoodsBuyActivity$1$1 implements Runnable {

            final InfoGoodsBuyActivity$1 outer;

            final ArrayList places;



            InfoGoodsBuyActivity$1$1(InfoGoodsBuyActivity$1 outer,  ArrayList places) {
                super();
                this.outer = outer;
                this.places = places;
            }


            @Override
            public final void run() {

                try {
                    int size = this.places.size();
                    if (size > 0) {

                        String[] s = new String[size];

                        int i = 0;

                        // Names are copied in list order so that a dialog index matches
                        // places.get(which) in the click handler.
                        for (; i < s.length; i++) {
                            s[i] = ((Place) (this.places.get(i))).name;
                        }

                        final AlertDialog.Builder builder = new AlertDialog.Builder(this.outer.activity);

                        builder.setTitle(R.string.choose_location).setItems(s, new InfoGoodsBuyActivity$1$1$1(this));
                        builder.create().show();
                    } else {
                        AppUtils.showToast(this.outer.activity, R.string.locate_error);
                    }
                } catch (Exception ex) {
                    // the activity may already be gone
                }
            }
}
