/*
 * Runs a call screen for a single opponent and turns call-outcome broadcasts into messages,
 * dialogs and closing the screen. onCreate adds the decline and remote-cancel actions to the
 * inherited intentFilter, builds intentFilter2 for the "chrl" call actions, and reads the match
 * info and room id from the launching intent. callReceiver is registered on intentFilter2 in
 * onStartReceiving and unregistered in onPause, so the two calls must stay paired. handleBroadcast
 * acts only while matchSession is set, and only when the intent's id matches this screen's room or
 * session.
 */
package live.brainbattle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.velbetro.sayhi.moxi_app.R;

import cf.AppUtil;

import sg.MatchInfoRepository;

import vg.MatchInfo;

public class SoloGameActivityApp extends MatchFlipActivityApp {

    public static final int DEFAULT_VALUE;
    private IntentFilter intentFilter2;
    protected MatchInfo matchInfo;
    private String roomId;

    /**
     * Reacts to the four actions in intentFilter2; the accepted action is matched and ignored, and
     * any other action does nothing.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // An intent with no action, or any other exception inside, is swallowed here, so a bad
            // broadcast leaves the screen as it is.
            try {
                String action = intent.getAction();
                if (action.equals("chrl.aem")) {
                    int intExtra = intent.getIntExtra("chrl.dt", -1);
                    // Code 120 opens the not-enough-points dialog; any other code, including the
                    // -1 used when the extra is missing, shows the "chrl.dt2" text instead.
                    if (intExtra == 120) {
                        new AlertDialog.Builder(SoloGameActivityApp.this).setTitle(R.string.title_not_enough_points).setMessage(R.string.text_not_enough_points).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                // Yes launches the "chrl.buy_pots" action and then closes this
                                // screen, so the call is abandoned once the user goes to buy.
                                Intent intent = new Intent("chrl.buy_pots");
                                SoloGameActivityApp.this.startActivity(intent);
                                SoloGameActivityApp.this.finish();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    } else {
                        String stringExtra = intent.getStringExtra("chrl.dt2");
                        AppUtil.showMessage(SoloGameActivityApp.this, stringExtra);
                    }
                } else if (action.equals("chrl.rejected")) {
                    // A rejected or busy call shows its message and then closes the screen.
                    AppUtil.showMessageRes(R.string.call_declined, SoloGameActivityApp.this);
                    SoloGameActivityApp.this.finish();
                } else if (action.equals("chrl.accped")) {
                    // an accepted call needs no handling here
                } else if (action.equals("chrl.bzy")) {
                    AppUtil.showMessageRes(R.string.call_busy, SoloGameActivityApp.this);
                    SoloGameActivityApp.this.finish();
                }
            } catch (Exception unused) {
            }
        }
    };

    @Override
    public final void onCallFailed() {
        super.onCallFailed();
        // The base class handles the failure first; UiAction with code 4 then runs on the UI
        // thread, since this callback may arrive on another thread.
        runOnUiThread(new UiAction(this, 4));
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // These two actions go into the inherited filter, not intentFilter2, and are the ones
        // handleBroadcast checks.
        intentFilter.addAction("aha.friend.decline");
        intentFilter.addAction("aha.friend.remotecel");
        // intentFilter2 has to exist before onStartReceiving registers callReceiver with it.
        intentFilter2 = new IntentFilter();
        intentFilter2.addAction("chrl.aem");
        intentFilter2.addAction("chrl.rejected");
        intentFilter2.addAction("chrl.accped");
        intentFilter2.addAction("chrl.bzy");
        Intent intent = getIntent();
        // The "chrl.dt" extra is the key MatchInfoRepository uses to look up the opponent;
        // matchInfo supplies the name in the network-slow message.
        matchInfo = MatchInfoRepository.getMatchInfo(this, intent.getStringExtra("chrl.dt"));
        intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
        // roomId is compared with the id in decline broadcasts, so declines meant for other rooms
        // are ignored.
        roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");
    }

    @Override
    protected final void onPause() {
        // Unregisters what onStartReceiving registered; unregistering a receiver that was never
        // registered throws, so the pairing matters.
        unregisterReceiver(callReceiver);
        super.onPause();
    }

    @Override
    protected final void onStartReceiving() {
        super.onStartReceiving();
        registerReceiver(callReceiver, intentFilter2);
    }

    @Override
    protected final void handleBroadcast(Intent intent, String s) {
        try {
            // Before a session exists, both actions are ignored.
            if (matchSession != null) {
                if (s.equals("aha.friend.decline")) {
                    String stringExtra = intent.getStringExtra("chrl.dt");
                    // A decline without a "chrl.dt" extra throws here and is only printed by the
                    // catch below.
                    if (stringExtra.equals(roomId)) {
                        int intExtra = intent.getIntExtra("chrl.dt2", 0);
                        // Reason code picks the text: 0, also the default when the extra is
                        // missing, gives call_declined; 1 gives call_busy; 2 gives the
                        // network-slow text with the opponent's name; any other value gives
                        // error_try_later.
                        AppUtil.showMessage(this, intExtra != 0 ? intExtra != 1 ? intExtra != 2 ? getString(R.string.error_try_later) : getString(R.string.call_decline_network_slow, matchInfo.getDisplayName(this)) : getString(R.string.call_busy) : getString(R.string.call_declined));
                        // The call is hung up before the screen closes.
                        onCallHangUp();
                        finish();
                    }
                } else if (s.equals("aha.friend.remotecel")) {
                    // A remote cancel counts only when its id equals the current session id.
                    if (intent.getStringExtra("chrl.dt").equals(matchSession.getSessionId())) {
                        AppUtil.showMessageRes(R.string.call_canceled, this);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        DEFAULT_VALUE = 0;
    }
}
