package com.velbetro.sayhi.viewhelper;

import android.app.Application;
import android.database.Cursor;

import com.renlevik.provider.PhonebookPadContract;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.lifecycle.CursorLiveData;

/**
 * The contacts cursor of ContactsFragment, loaded off the main thread in the order its type picks
 * (the same orders as ContactListAdapter's loader).
 */
public class ContactsLiveData extends CursorLiveData {

    private final Application application;

    public ContactsLiveData(Application application) {
        this.application = application;
    }

    public void load(final int type) {
        final String order;
        switch (type) {
            case 1:
                order = "ns ASC";
                break;
            case 2:
                order = "ls DESC";
                break;
            case 3:
                order = "dis ASC";
                break;
            default:
                order = "created DESC";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor c = application.getContentResolver().query(
                        PhonebookPadContract.CONTENT_URI, ActivityHelper.recentProjection, null, null, order);
                if (c != null) {
                    // fill the window here, not on the main thread
                    c.getCount();
                }
                postValue(c);
            }
        }).start();
    }
}
