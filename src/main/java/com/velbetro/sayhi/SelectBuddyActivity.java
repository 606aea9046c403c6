/*
 * Lists buddies so the user can pick one, either to forward a text or to open an action dialog for
 * that buddy. onCreate sets isForwarding from whether a "chrl.txt" extra is present and reads an
 * optional "chrl.dt4" id list into filteredList. onStart registers an error receiver and fills the
 * list: without forwarding it resolves ServiceStub.chatSet ids through IMWrap's local lookup, and
 * with forwarding it lists recent buddies from ActivityHelper. Tapping a row either opens the chat
 * with the forward text and finishes, or stores selectedBuddy and shows dialog 191, whose buttons
 * act on that stored buddy.
 */
package com.velbetro.sayhi;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.ui.widget.BuddyListCallback;
import b.d.a.c.request.ParseFunctionCaller;
import app.adapter.BuddySelectAdapter;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.chatview.ViewHelper;

import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This activity is for selecting a buddy to either start a new chat or forward
 * a message
 *
 */
public class SelectBuddyActivity extends ListActivity {

    /**
     * Buddy tapped in non-forwarding mode; set before the dialog is shown because the dialog's
     * buttons read it when pressed.
     */
    private Buddy selectedBuddy = null;

    private boolean isForwarding;
    private String forwardText;
    public static final int DEFAULT_MODE = 0;
    private BuddySelectAdapter adapter;
    private ArrayList<String> filteredList; // pre-filter these HiNum from the
                                            // list

    /**
     * Dismisses the waiting dialog and shows the error carried by an error
     * broadcast
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                Log.i("SelBdyAct", "recvIt action:" + action);
                // The receiver is registered with intentFilter, which holds only "chrl.aem"; the
                // whole body sits in a try so a malformed intent is only logged.
                if (action.equals("chrl.aem")) {
                    ActivityHelper.dismissWaitingDialog();
                    final int errorCode = intent.getIntExtra("chrl.dt", -1);
                     ViewHelper.showErrorFromIntent(SelectBuddyActivity.this, intent);
                }
            } catch (Exception e) {
                Log.e("SelBdyAct", "ERROR in onReceive", e);
                e.printStackTrace();
            }
        }
    };

    private final IntentFilter intentFilter;

    /**
     * The filter is built in the constructor so it exists before onStart registers the receiver
     * with it.
     */
    public SelectBuddyActivity() {
        final IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("chrl.aem");
        intentFilter = iFilter;
    }

    private void showBuddies(final List<Buddy> sBuddies) {
        // A new adapter is made on each call, and the click listener reads from the adapter field,
        // so taps always map to the list last shown.
        adapter = new BuddySelectAdapter(this, sBuddies);
        final ListView lv = this.getListView();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent,
                    final View view, final int position, final long id) {
                final Buddy bud = adapter.getBuddy(position);
                // In forwarding mode a tap opens the chat with the text and closes this screen,
                // with no dialog.
                if (isForwarding) {
                    // Switch to chat and launch it
                    ActivityHelper.openChat(SelectBuddyActivity.this, bud, forwardText);
                    finish();
                    return;
                }
                selectedBuddy = bud;
                // Id 191 reaches onCreateDialog, which builds the profile/unblock dialog without
                // looking at the id or args.
                SelectBuddyActivity.this.showDialog(191, null);
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setWindowDim(this, 0.5f);
        try {
            final Intent intent = getIntent();
            // Presence of the extra alone turns on forwarding, even if its value is null.
            isForwarding = intent.hasExtra("chrl.txt");
            if (isForwarding) {// forwarding message and open list show which
                               // buddy can forward to
                forwardText = intent.getStringExtra("chrl.txt");
                AppUtils.showToast(this, R.string.select_buddy_to_send);
            }
            if (intent.hasExtra("chrl.dt4")) {
                filteredList = intent.getStringArrayListExtra("chrl.dt4");
                if (filteredList != null) {
                    Log.i("SelBdyAct", "filteredList size:"
                            + filteredList.size());
                }
            }
        } catch (Exception e) {
            // On an exception forwardText falls back to empty, while isForwarding keeps whatever
            // value it got before the throw.
            forwardText = "";
        }
        setContentView(R.layout.dialog_list);

    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        // The button listeners read selectedBuddy at click time rather than build time, so a
        // dialog reused by showDialog for the same id still acts on the latest tap.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_nearby_action);
        builder.setPositiveButton(R.string.ctx_profile, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog,
                    final int which) {
                // Opening the profile also closes this picker.
                Navigator.openBuddyProfile(SelectBuddyActivity.this, selectedBuddy);
                finish();
            }
        });
        builder.setNegativeButton(R.string.ctx_unblock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Object caller = ParseFunctionCaller.instance;
                selectedBuddy.getHiNo();
                finish();
            }
        });
        return builder.create();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so each visible period registers exactly
        // once.
        this.registerReceiver(refreshReceiver, intentFilter);
        if (!isForwarding) {
            // show select buddies from ServiceStub
            final IMWrap db_manager = IMWrap.getInstance();

            // Ids with no local record appear as a placeholder Buddy with an empty name and 0, so
            // every id in the set gets a row.
            final Set<String> allIds_2 = ServiceStub.chatSet;
            if (allIds_2 != null && allIds_2.size() > 0) {
                // try to get buddy list from local database cache
                final ArrayList<Buddy> budList_2 = new ArrayList<Buddy>();
                for (final String id : allIds_2) {
                    final Buddy buddy2 = db_manager.getBuddyByHiNo(this, id);
                    if (buddy2 == null) {
                        budList_2.add(new Buddy(id, "", 0));
                    } else {
                        budList_2.add(buddy2);
                    }
                }// end of for
                if (budList_2.size() > 0) {
                    showBuddies(budList_2);
                }
                return;
            }
            // A null or empty chat set leaves nothing to pick, so the user is told and the screen
            // closes.
            AppUtils.showToast(this, R.string.error_no_data);
            finish();
            return;
        }

        final ArrayList<String> allIds = new ArrayList<>();
        final List<Buddy> recentBuddies = ActivityHelper
                .listRecentBuddies(this);

        // Each filtered id is searched linearly and its first match removed; tempPos ends equal to
        // tempSize when there is no match. Example: allIds [a, b] with filter [b] leaves [a].
        if (filteredList != null && filteredList.size() > 0) {
            for (final String id : filteredList) {
                final int tempSize = allIds.size();
                int tempPos = 0;
                while (tempPos < tempSize) {
                    if (allIds.get(tempPos).equals(id)) {
                        break;
                    }
                    ++tempPos;
                }
                if (tempPos != -1 && tempPos < tempSize) {
                    allIds.remove(tempPos);
                }
            }
        }

        if (allIds.size() > 0) {
            // The waiting dialog is dismissed by the UI-thread runnable after the list is shown,
            // or by the error receiver.
            ActivityHelper.showCancelableWaiting(this, R.string.please_wait);
            final IMWrap bdyMgr = IMWrap.getInstance();

            bdyMgr.fetchBuddyList(this, allIds,
                    new BuddyListCallback() {
                        @Override
                        public void onBuddyListLoaded(final int errorCode,
                                final List<Buddy> buddies) {
                            // Any error code, null or empty result closes the screen instead of
                            // showing a list.
                            if (errorCode != 0 || buddies == null
                                    || buddies.size() <= 0) {
                                finish();
                                return;
                            }
                            // Recent buddies equal to a loaded one are removed before appending,
                            // so the loaded buddies come first with no repeats; loaded [A, B] and
                            // recent [B, C] give [A, B, C].
                            if (recentBuddies != null) {
                                // also add the recent buddies not already
                                // in the loaded list
                                for (final Buddy buddy : buddies) {
                                    final int idx = recentBuddies
                                            .indexOf(buddy);
                                    if (idx != -1) {
                                        recentBuddies.remove(idx);
                                    }
                                }
                                buddies.addAll(recentBuddies);
                            }
                            // Posting to the UI thread lets the callback arrive on any thread
                            // while the ListView is only touched on the main thread.
                            SelectBuddyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showBuddies(buddies);
                                    ActivityHelper.dismissWaitingDialog();
                                }
                            });

                        }
                    }, false);
            return;
        }
        // Without ids to fetch, the recent buddies are shown directly; an empty list leaves the
        // screen open with no rows.
        if (recentBuddies.size() > 0) {
            showBuddies(recentBuddies);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        this.unregisterReceiver(refreshReceiver);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // The one-argument overload delegates to the Bundle version so both dialog paths build the
        // same dialog.
        return onCreateDialog(id, null);
    }
}
