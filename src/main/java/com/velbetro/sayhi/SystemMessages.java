package com.velbetro.sayhi;

import android.content.Context;
import android.content.Intent;

import common.utils.AppUtils;

/**
 * A system text ("x://...") pushed by one of the team's accounts: kept in the message center
 * and announced to the open screens.
 */
final class SystemMessages {

    private SystemMessages() {
    }

    static void handle(Context c, String content, long time) {
        final String centerId = AppUtils.getMessageCenterBuddy(c).getId();
        if (ActivityHelper.insertRecentMessage(c.getContentResolver(), centerId,
                ProtocolParser.makeSystemLink(content.substring(4)), (short) 2, time)) {
            final Intent intent = new Intent("chrl.nmsg");
            intent.putExtra("chrl.dt2", centerId);
            intent.setPackage(c.getPackageName());
            c.sendBroadcast(intent);
        }
    }
}
