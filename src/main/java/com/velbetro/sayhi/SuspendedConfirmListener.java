package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.content.Intent;

import common.utils.AppUtils;

/**
 * A suspended account writes to support (an e-mail with the account's id) and the home closes.
 */
class SuspendedConfirmListener implements DialogInterface.OnClickListener {

    final Chatroulette activity;

    SuspendedConfirmListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent mail = new Intent(Intent.ACTION_SEND);
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{AppUtils.getSupportEmail()});
        mail.putExtra(Intent.EXTRA_SUBJECT, "ID " + AppPrefs.getHiNo(activity));
        mail.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.title_select_action)));
        activity.finish();
    }
}
