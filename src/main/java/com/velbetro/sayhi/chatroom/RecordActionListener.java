package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbetro.sayhi.ActivityHelper;

import model.ExchangeRecord;

/**
 * The redeem record dialog's action button: copies the record's order id.
 */
final class RecordActionListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final ExchangeRecord record;

    RecordActionListener(ShowExchangeHistoryActivity.HistoryAdapter adapter, ExchangeRecord record) {
        this.activity = adapter.activity;
        this.record = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityHelper.copyText(activity, record.orderId);
    }
}
