package com.velbetro.sayhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.adapter.MainListAdapter;

import java.util.ArrayList;

import app.dialog.DialogFactory;
import common.utils.AppUtils;

/**
 * The service's news for the older home: the login, pages of the nearby list, buddy and points
 * changes, and the server's error codes (404 update prompt, 405 suspended, 406 VIP expired, 120 not
 * enough points).
 */
class StatusReceiver extends BroadcastReceiver {

    final Chatroulette activity;

    StatusReceiver(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("ac.m.s".equals(action)) {
            final ArrayList<Buddy> page = intent.getParcelableArrayListExtra("chrl.dt2");
            if (activity.listAdapter == null) {
                activity.listAdapter = new MainListAdapter(activity);
                activity.listView.setAdapter(activity.listAdapter);
            }
            activity.listAdapter.addPage(page, intent.getBooleanExtra("chrl.dt", false));
            // an empty page ends the list: the footer's loading row goes, so scrolling asks no more
            if ((page == null || page.isEmpty()) && activity.footerView != null) {
                activity.footerView.getChildAt(1).setVisibility(View.GONE);
            }
        } else if ("ac.l.s".equals(action)) {
            // logged in: the home shows and the nearby list loads from its start
            activity.dismissUpdateDialog();
            activity.session.requestNearby(true);
        } else if ("chrl.aem".equals(action)) {
            onError(intent.getIntExtra("chrl.dt", -1), intent.getStringExtra("chrl.dt2"));
        } else if ("chrl.prom.dbonus".equals(action)) {
            activity.showDialog(19845); // D_EVENT
        } else if ("chrl.pts.chnd".equals(action) || "chrl.pcd".equals(action)) {
            if (activity.profilePanel != null) {
                activity.profilePanel.updateInfo();
            }
        } else if ("chrl.nmsg".equals(action) || "bdy.s.up".equals(action)) {
            if (activity.buddyAdapter != null) {
                activity.buddyAdapter.reload();
            }
        } else if ("chrl.acsm".equals(action)) {
            AppUtils.showLongMessage(activity, intent.getStringExtra("chrl.dt"));
        }
    }

    private void onError(int code, String text) {
        switch (code) {
            case 404:
                activity.showDialog(1203); // D_UPDATE
                break;
            case 405:
                activity.showDialog(1929); // D_SUSPENDED
                break;
            case 406:
                DialogFactory.showVipExpiredDialog(activity);
                break;
            case 120:
                DialogFactory.showNotEnoughPointsDialog(activity);
                break;
            case 126:
                // the account logged in on another device: sign in again
                activity.loggedIn = false;
                activity.startActivityForResult(new Intent(activity, FirstTimeNewActivity.class), 995);
                break;
            default:
                if (text != null && text.length() > 0) {
                    AppUtils.showShortMessage(activity, text);
                }
                break;
        }
    }
}
