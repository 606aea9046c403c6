/*
 * Runs the dominoes lobby and table in a single screen, switching between a launch view and a game
 * container rather than between activities. A `DominoController` exposes `LiveData` for
 * connection, matching id, room info, game state, coins and stats, and `onCreate` wires an
 * observer to each one. Matching starts from the start button through `MatchApi`. A stored
 * matching id shows the matching dialog, and room info either starts the game at once or asks the
 * user to resume it. Game-state changes bring up result dialogs and history writes. Voice chat
 * works two ways: recorded clips are encoded and sent through the controller, and a separately
 * installed RTC service is bound for live audio once a two-player table is shown. Static
 * `DominoPrefs` fields hold coins, bet index and user stats shared with the other screens.
 */
package game.domino;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tools.DensityUtils;
import app.util.Logger;
import tools.ScreenUtils;
import tools.TitleDrawable;
import tools.VoiceBase64;

import rewards.RewardVideo;

import com.melrabex.chatroulette.media.Codec;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.dravorio.dominoes.DominoBoard;
import com.dravorio.dominoes.DominoController;
import com.dravorio.dominoes.HistoryStore;
import com.dravorio.dominoes.Player;
import com.dravorio.dominoes.ScoreBoard;
import com.ui.GameEvent;
import com.ui.GameTextView;
import com.ui.GameUi;
import com.ui.MatchingDialog;
import com.ui.PlayerInfoDialog;
import com.ui.ProfileDialog;
import com.ui.ResultDialog;
import com.ui.SettingsDialog;
import com.ui.SignInAdapter;
import com.ui.Sounds;
import com.velbetro.sayhi.AvatarUrls;
import com.velbetro.sayhi.IRtcCallback;
import com.velbetro.sayhi.Prefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.Session;
import com.velbetro.sayhi.StoreUtils;
import com.velbetro.sayhi.TextFilter;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.VipStatus;
import com.velbetro.sayhi.Workers;

import bot.DominoAi;

import db.DbHelper;

import gamedata.DominoPrefs;
import gamedata.GameHelper;
import gamedata.HistoryFragment;
import gamedata.RankLoader;
import gamedata.SettingsApi;
import gamedata.SignInApi;
import gamedata.UserApi;

import rtc.IRtcService;

import voice.TalkRecorder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultCallback;

import config.AppInfo;
import config.Region;

public class GameDominoMainActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Stakes the player can choose from, smallest first. The persisted bet index picks an entry
     * here and the same entry in `BET_LABELS`, so the two arrays must stay the same length and in
     * the same order.
     */
    private static final int[] BETS = new int[]{500, 2000, 10000, 50000, 250000, 1000000, 5000000, 10000000};
    /**
     * Display text for each stake, matched to `BETS` by index. For example, index 3 gives a stake
     * of 10000 shown as "50.0K", because labels are read from this array and not formatted from
     * the number.
     */
    private static final String[] BET_LABELS = new String[]{"500", "2000", "10000", "50.0K", "250K", "1.0M", "5.0M", "10.0M"};

    /**
     * Coin amount waiting to be shown with a coin-gain animation. `onMessageEvent` sets it, the
     * reward-video callbacks show it when it is positive and reset it to 0, and because it is
     * static it outlives this activity instance.
     */
    public static int pendingReward;
    /**
     * Player profiles fetched by `showPlayer`, keyed by player id, so that tapping the same player
     * again skips the network load. This class only adds entries to it.
     */
    public static final HashMap<String, Player> PLAYER_CACHE = new HashMap<>();

    /**
     * Owns the game connection and the `LiveData` streams observed in `onCreate`. It is created
     * once there and reset when the table closes.
     */
    private DominoController controller;
    private Player opponent;
    private DominoBoard board;
    private IRtcService rtcService;
    /**
     * Non-null only while the matching dialog is on screen. `showMatching(false)` dismisses it and
     * sets it back to null, so the next matching run builds a fresh dialog with the current mode
     * and bet.
     */
    private MatchingDialog matchingDialog;

    GameTextView drawModeButton;
    GameTextView allFiveButton;
    TextView coinsText, betText, levelText;

    ImageView avatarView;
    /**
     * Set when a level-up arrives during a game. The dialog is then deferred until
     * `showGame(false)` returns to the lobby, and while it is pending the result dialog is told
     * not to offer an immediate new game.
     */
    private boolean levelUpPending = false;
    /**
     * Current stake in coins, always `BETS` at the stored bet index. The start button compares it
     * with `DominoPrefs.coins`.
     */
    private int bet;
    /**
     * Room id from the latest non-stale room info. `connectVoice` refuses to connect while it is
     * still 0.
     */
    private long roomId;
    private boolean voiceDisabled = false;
    /**
     * Points earned by the last stats update (new total minus old total). It is written into the
     * history row and the win totals.
     */
    private int pointsGained = 0;
    /**
     * Becomes true only after the user profile loads; until then the start button ignores clicks.
     */
    private boolean userLoaded = false;

    /**
     * Tracks the binding to the RTC service. Every use of `rtcService` checks it for null because
     * the binding is made asynchronously from `bindRtcService` and can drop at any time.
     */
    private ServiceConnection rtcConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            rtcService = IRtcService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            rtcService = null;
        }
    };

    /**
     * Runs when the result dialog closes. It returns to the lobby, possibly chains into a new
     * match, reloads ranks after a win, and either offers a reward video when coins are low or
     * prompts once to install the voice plugin.
     */
    private void onResultClosed(boolean isSetQuick, View v_) {
        // `showGame(false)` returns true only if it just opened a deferred level-up dialog. In
        // that case the auto-restart and plugin prompt below are skipped so that dialogs do not
        // stack.
        boolean state = showGame(false);
        if(!state) {
            // A close from the view with id `text2` is treated as a request to play again, and the
            // start button's normal click path handles it (coin check, matching).
            if(v_ != null && v_.getId() == android.R.id.text2) {
                findViewById(R.id.bt_start).performClick();
                return;
            }
        }
        // The first parameter is the win flag passed by `showResults`. After a win the cached
        // ranks are cleared and fetched again so the rank label reflects the new earnings.
        if (isSetQuick) {
            RankLoader.clear();
            RankLoader.load(this, (x, y) -> onRanksReloaded(x, y));
        }

        // 500 coins is the smallest stake in `BETS`, so below it no game can start. Non-VIP users
        // are offered a reward video instead, and the method returns before the plugin prompt.
        if (DominoPrefs.coins < 500L && !VipStatus.isVip()) {
            RewardVideo dialog = new RewardVideo(this, true, (short) 3);
            dialog.setListener((x, y) -> onRewardVideoFinished(x, y));
            dialog.show(false, R.string.please_wait);
            return;
        }

        // `askPlugin` is cleared before the dialog is shown, so the prompt appears at most once
        // per true value of the flag.
        if (DominoPrefs.askPlugin && !state) {
            DominoPrefs.askPlugin = false;
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_game_toast, null, false);
            final AlertDialog alert = new AlertDialog.Builder(this, R.style.game_dialog).setView(view).create();
            ((TextView) view.findViewById(R.id.tv_msg)).setText(R.string.download_library_ask);
            ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.notice);

            TextView bt_next = (TextView) view.findViewById(R.id.bt_ok);
            bt_next.setText(R.string.yes);
            bt_next.setOnClickListener(v -> onPluginDownloadConfirmed(alert, v));

            TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
            bt_cancel.setText(R.string.cancel);
            bt_cancel.setOnClickListener(v -> dismissPluginDialog(alert, v));

            View iv_close = view.findViewById(R.id.closeiv);
            iv_close.setOnClickListener(v -> closePluginDialog(alert, v));

            alert.show();
        }
    }

    private static void closePluginDialog(AlertDialog alert, View v) {
        alert.dismiss();
    }

    private static void dismissPluginDialog(AlertDialog alert, View v) {
        alert.dismiss();
    }

    private void onPluginDownloadConfirmed(final AlertDialog alert, View v) {
        alert.dismiss();
        // Opens the store page for the voice plugin package that `startRtcPlugin` and
        // `bindRtcService` also address.
        String name = "com.renlevik.plugin.moxi";
        StoreUtils.openStore(this, name);
    }

    /**
     * The reward video's callback may arrive off the main thread, so showing the reward is posted
     * to the UI thread.
     */
    private void onRewardVideoFinished(int i, Object o) {
        runOnUiThread(this::showPendingReward);
    }

    /**
     * Shows the pending reward on the lobby view and consumes it, so the same amount is not shown
     * twice. Lobby music then resumes after the video.
     */
    private void showPendingReward() {
        if (pendingReward > 0) {
            GameUi.showCoinGain(this, pendingReward, findViewById(R.id.game_launch_view));
            pendingReward = 0;
            Sounds.play(this, R.raw.score_me);
        }
        Sounds.playLobbyMusic(this);
    }

    private static void dismissQuitDialog(AlertDialog alert, View v) {
        alert.dismiss();
    }

    /**
     * Callback for the rank reload started after a win. Only result code 0 refreshes the label.
     */
    private void onRanksReloaded(int i, Object o) {
        if (i == 0) {
            // 成功更新，那么更新界面数据

            refreshRank();
        }
    }

    /**
     * `RankLoader` callbacks may arrive on a worker thread, so the view update is posted to the UI
     * thread.
     */
    private void refreshRank() {
        runOnUiThread(this::updateRankView);
    }

    /**
     * Shows the better of the two ranks, with a rank of 0 meaning no rank of that kind. Example:
     * earnings rank 12 and charge rank 5 gives "rank 5" with the charge icon, and a tie goes to
     * earnings. When both are 0 the label reads "1000+" and keeps its current icons.
     */
    private void updateRankView() {
        try {
            TextView rankTv = findViewById(R.id.tv_rank);
            final int rankTurn = DominoPrefs.earningsRank;
            final int rankNow = DominoPrefs.chargeRank;
            // When exactly one rank is 0, the other rank is shown as-is, because comparing against
            // 0 would always pick the missing rank.
            if (rankTurn == 0 || rankNow == 0) {
                if (rankTurn == 0 && rankNow == 0) {
                    rankTv.setText("1000+");
                } else if (rankTurn == 0) {
                    rankTv.setText("" + getString(R.string.rank, rankNow));
                    rankTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.domino_rank_charge_small, 0, R.drawable.domino_rank_arrow, 0);
                } else {
                    rankTv.setText("" + getString(R.string.rank, rankTurn));
                    rankTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.domino_rank_earnings_small, 0, R.drawable.domino_rank_arrow, 0);
                }
            } else if (rankTurn > rankNow) {
                rankTv.setText(getString(R.string.rank, rankNow));
                rankTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.domino_rank_charge_small, 0, R.drawable.domino_rank_arrow, 0);
            } else {
                rankTv.setText(getString(R.string.rank, rankTurn));
                rankTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.domino_rank_earnings_small, 0, R.drawable.domino_rank_arrow, 0);
            }

            rankTv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the plugin's start-up activity if any app resolves the intent, then binds its RTC
     * service in the background. Binding is attempted even when nothing resolved, and
     * `bindService` then simply fails to connect.
     */
    private void startRtcPlugin() {
        try {
            Intent rtcIntent = new Intent("com.renlevik.plugin.moxi.startservice");
            if (rtcIntent.resolveActivity(getPackageManager()) != null) {
                rtcIntent.putExtra("chrl.dt9", true);
                rtcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(rtcIntent);
            }

            // Binding is moved to the session executor so the delay in `bindRtcService` does not
            // hold the UI thread.
            Session.executor.execute(this::bindRtcService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindRtcService() {
        try {
            // Pauses 220 ms after the start-up intent before binding. This runs on the executor
            // thread, so the sleep blocks only that worker.
            Thread.sleep(220);
            Logger.i("GdM", "xo bind rtc service...");
            Intent serviceIntent = new Intent("com.renlevik.plugin.moxi.rtc");
            serviceIntent.setComponent(new ComponentName("com.renlevik.plugin.moxi", "com.renlevik.plugin.moxi.RTCService"));
            bindService(serviceIntent, rtcConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The game container's visibility is the single source for whether a table is on screen;
     * music, back handling, level-up deferral and AI timer ticks all read it.
     */
    private boolean isGameVisible() {
        return findViewById(R.id.domino_view_container).getVisibility() == View.VISIBLE;
    }

    /**
     * Switches between table and lobby. Returning to the lobby also clears the board, resets the
     * controller, posts a type-1 `GameEvent` and shows a deferred level-up. The return value is
     * true only when that level-up dialog was shown.
     */
    private boolean showGame(boolean isShowing) {
        boolean singleBack = false;
        if (isShowing) {
            findViewById(R.id.game_launch_view).setVisibility(View.INVISIBLE);
            findViewById(R.id.domino_view_container).setVisibility(View.VISIBLE);
            findViewById(R.id.domino_total).setBackgroundColor(ContextCompat.getColor(this, R.color.game_domino_game_header));
            ((TextView) findViewById(R.id.game_title)).setText(DominoPrefs.isDrawMode(this) ? R.string.drew_game_title : R.string.all_five_title);
            Sounds.playGameMusic(this);
        } else {
            findViewById(R.id.game_launch_view).setVisibility(View.VISIBLE);
            findViewById(R.id.domino_view_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.domino_total).setBackgroundColor(ContextCompat.getColor(this, R.color.game_domino_launcher_bkg));
            // Clearing the board and resetting the controller here means every path back to the
            // lobby (quit, result close, back press) drops the finished game's state.
            board.clear();
            controller.reset();
            Sounds.playLobbyMusic(this);
            EventBus.getDefault().post(new GameEvent(1, null));
            // Consumes the pending flag before showing the dialog, so a later return to the lobby
            // does not show the level-up again.
            if (levelUpPending) {
                singleBack = true;
                levelUpPending = false;
                showLevelUp(this, DominoPrefs.user.level);
            }
        }
        try {
            if (rtcService != null) {
                // Live voice is only used at two-player tables. The permission request runs
                // through the bound service, and its callback connects when the table is shown and
                // disconnects when it is hidden.
                if (board.getPlayers().length() == 2) {
                    final boolean turnAudioOn = isShowing;
                    Logger.i("GdM", "kxaaudio permission1");
                    // The callback is an AIDL stub, so `onResult` may run on a binder thread.
                    // `connectVoice` itself does no view work.
                    rtcService.requestPermission(new IRtcCallback.Stub() {
                        @Override
                        public void onResult(int result, String message) {
                            Logger.i("GdM", "xermission callback called!:" + result);
                            if (result == 0) {
                                connectVoice(turnAudioOn);
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return singleBack;
    }


    /**
     * Connects live audio to the current room or disconnects it. It returns quietly when the room
     * disables voice, the mic permission is missing, or the service is not bound.
     */
    private void connectVoice(boolean turnAudio) {
        if (voiceDisabled) {
            return;
        }
        if (!DensityUtils.hasMicPermission(this)) {
            // 没有权限，不启动rtc service，
            return;
        }
        if (rtcService == null) return;

        try {
            if(turnAudio) {
                // A room id of 0 means no room has been received yet, so there is nothing to join.
                if (roomId == 0) return;
                if (!Session.isOnline()) {
                    return;
                }
                // Connection parameters go to the service as a `Bundle` under the service's own
                // `chrl.dt*` keys. Their order and names must match what the service reads.
                Bundle params = new Bundle();
                // rid
                params.putString("chrl.dt", "" + roomId);
                // versionCode
                params.putInt("chrl.dt2", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);// 存入版本号
                params.putString("chrl.dt3", Prefs.getNickname(this));
                params.putInt("chrl.dt4", Prefs.getAge(this));
                params.putString("chrl.dt5", AppInfo.getAppId());
                params.putString("chrl.dt6", Region.code);

                VipStatus.refresh();
                params.putInt("chrl.dt7", VipStatus.getLevel());

                params.putString("chrl.dt8", Session.avatarUrl);

                String linkZ = com.melrabex.chatroulette.ui.Startup.referrer;
                params.putString("chrl.dt9", linkZ);

                // Sends the session hash id when there is one, and otherwise falls back to the
                // stored user id.
                if (Session.hashId != null && Session.hashId.length() > 0) {
                    params.putString("chrl.dt10", Session.hashId);
                } else {
                    params.putString("chrl.dt10", Prefs.getUserId(this));
                }

                params.putLong("chrl.dt11", Session.userNumber);


                Logger.i("GdM", "xzwill connect1");
                // On a successful connect, stored mute choices are reapplied, because a fresh
                // audio session would otherwise start with mic and speaker enabled.
                rtcService.connect(params, new IRtcCallback.Stub() {
                    // Reapplies the local mute, then the opponent's mute. `updateMute` updates the
                    // icons and the service's mic and speaker flags, and any failure, such as no
                    // opponent being set, is caught and logged.
                    private void refreshMuteState(String opp) {
                        try {
                            if (GameUi.isSelfMuted(GameDominoMainActivity.this)) {
                                updateMute(null);
                            }

                            if (GameUi.isPlayerMuted(GameDominoMainActivity.this, opponent.getId())) {
                                updateMute(opponent.getId());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // The service callback may arrive on a binder thread, so the mute refresh,
                    // which touches views, is posted to the UI thread.
                    @Override
                    public void onResult(int result, String rid) {
                        Logger.i("GdM", "onUpdt result:" + result + " roomId:" + rid);
                        if (result == 0)
                            runOnUiThread(() -> refreshMuteState(rid));
                    }
                });
            } else {
                // Hiding the table always drops the live audio session, whatever the mute state.
                rtcService.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the lobby from stored preferences, creates the controller and a board subclass wired
     * to voice playback and player profiles, and attaches the press-to-talk recorder. It then
     * registers all controller observers, loads the user and starts the RTC plugin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setup(this, true);
        setContentView(R.layout.game_domino_main);
        Sounds.init(this);

        coinsText = findViewById(R.id.tv_coins);
        betText = findViewById(R.id.tv_bets);
        avatarView = findViewById(R.id.avatar);
        levelText = findViewById(R.id.tv_level);

        // Restores the saved stake. The add button is greyed at the last index and the reduce
        // button at index 0, matching the limits enforced in `onClick`.
        int idx = DominoPrefs.getBetIndex(this);
        bet = BETS[idx];
        betText.setText(BET_LABELS[idx]);
        if (idx == BETS.length - 1) {
            ((ImageView) findViewById(R.id.iv_add)).setImageResource(R.drawable.btn_add_unable);
        } else if (idx == 0) {
            ((ImageView) findViewById(R.id.iv_reduce)).setImageResource(R.drawable.btn_reduce_unable);
        }

        drawModeButton = findViewById(R.id.bt_draw_name);
        allFiveButton = findViewById(R.id.bt_all_five);

        // Mode and player-count buttons show the stored choices. Only the background images change
        // here; the choices themselves are read from `DominoPrefs` when matching starts.
        if(!DominoPrefs.isDrawMode(this)) {
            allFiveButton.setBackgroundResource(R.drawable.image_selectmode_select);
            drawModeButton.setBackgroundResource(R.drawable.image_selectmode_unselect);
        } else {
            allFiveButton.setBackgroundResource(R.drawable.image_selectmode_unselect);
            drawModeButton.setBackgroundResource(R.drawable.image_selectmode_select);
        }

        if (DominoPrefs.isTwoPlayers(this)) {
            findViewById(R.id.bt_two_player).setBackgroundResource(R.drawable.image_selectmode_select);
            findViewById(R.id.bt_four_player).setBackgroundResource(R.drawable.image_selectmode_unselect);
        } else {
            findViewById(R.id.bt_four_player).setBackgroundResource(R.drawable.image_selectmode_select);
            findViewById(R.id.bt_two_player).setBackgroundResource(R.drawable.image_selectmode_unselect);
        }

        findViewById(R.id.game_mode2).setVisibility(View.VISIBLE);
        Buddy.loadAvatar(this, avatarView, Prefs.getAvatar(this), Session.gender, (flags, arg) -> { });


        findViewById(R.id.bt_start).setOnClickListener(this);

        // One controller per activity, with its socket address built from the region code and
        // identified by the stored user id.
        controller = DominoController.create(getApplication(), this, "wss://game.example/connect/" + Region.code);
        controller.setUserId(Prefs.getUserId(this));

        DominoAi ai = DominoAi.get(this);

        // The board receives the AI so that it can play automatically. Its overridden hooks route
        // incoming voice clips and player taps back to this activity.
        board = new DominoBoard(this, controller, ai) {

            // Decodes a received clip and estimates its playback length for the speaking
            // animation. Example: 760 bytes gives 760/38 = 20 (integer division), then 20*20/1000f
            // = 0.4, then (int)(0.4*8000) = 3200, and finally (3200<<1)/2/8 = 400.
            private void playVoice(String b256, ImageView pView) {
                byte[] pcm = VoiceBase64.decode(b256);

                // `pcm.length / 38` is integer division, so clips whose sizes differ by less than
                // 38 bytes give the same length (760 and 770 both give 20).
                float dios = pcm.length / 38 * 20 / 1000f;
                int pcmTimes = (int) (dios * 8000f);

                final int pcmLength = (pcmTimes << 1) / 2 / 8;
                GameDominoMainActivity.this.playReceivedVoice(pView, pcm, pcmLength);
            }

            // Runs on a worker because decoding and playback happen in `playVoice`. Only the
            // animation is posted back to the UI thread.
            @Override
            protected void onVoice(ImageView v, String b256) {
                Workers.executor.execute(() -> playVoice(b256, v));
            }

            // The board passes the tapped seat's JSON. At a two-player table the profile dialog is
            // opened with its extra flag set.
            @Override
            protected void onPlayerClicked(JSONObject opp) {
                try {
                    Player player = Player.fromJson(opp);
                    GameDominoMainActivity.this.showPlayer(player, GameDominoMainActivity.this.board.getPlayers().length() == 2);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        };

        TextView d = (TextView) board.getTalkButton();
        d.setText(R.string.hold_to_talk);
        // Wires press-to-talk to the board's talk button: it positions the recording popup 160 dp
        // above the bottom, recolours the button while pressed, and sends each finished clip
        // through the controller as message type 3.
        new TalkRecorder(this, board.getTalkButton()) {
            private void sendVoice(byte[] pcm) {
                GameDominoMainActivity.this.controller.send(3, VoiceBase64.encode(pcm));
            }

            @Override
            protected void setupWindow(Window window) {
                WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.gravity = Gravity.CENTER | Gravity.BOTTOM;
                wmlp.y = DensityUtils.dpToPx(GameDominoMainActivity.this, 160);
                window.setAttributes(wmlp);
            }

            @Override
            protected void onPressStart() {
                d.setTextColor(0xff3da97d);
                d.setBackgroundResource(R.drawable.bt_speak_press);
            }

            @Override
            protected void onPressEnd() {
                d.setTextColor(ContextCompat.getColor(GameDominoMainActivity.this, R.color.game_domino_white));
                d.setBackgroundResource(R.drawable.bt_speak_normal);
            }

            @Override
            protected void onRecorded(byte[] pcm) {
                Workers.executor.execute(() -> sendVoice(pcm));
            }

            // Encodes each captured PCM chunk with the shared codec and appends only the encoded
            // bytes to the stream. The output buffer is sized to the input buffer, which assumes
            // encoding does not grow the data.
            @Override
            protected boolean encode(ByteArrayOutputStream pcmStream, byte[] buffer, int offset, int length) {
                Codec codec = Codec.getInstance();
                byte[] outBuffer = new byte[buffer.length];
                int encodeLength = codec.encode(buffer, offset, length, outBuffer, 0);
                pcmStream.write(outBuffer, 0, encodeLength);
                return true;
            }
        };

        // Shows a notice when the controller reports a lost connection, except while the activity
        // is finishing, where the dialog would have no window.
        controller.getConnected().observe(this, isShowing -> {
            if (!isShowing && !isFinishing()) {
                GameUi.showNotice(GameDominoMainActivity.this, getString(R.string.notice));
            }
        });

        // A non-empty matching id means a match request is pending, so the matching dialog is
        // shown and start is disabled. Clearing the id, as the cancel paths do, reverses both.
        controller.getMatchingId().observe(this, mute -> {
            if(TextUtils.isEmpty(mute)) {
                showMatching(false);
                (findViewById(R.id.bt_start)).setEnabled(true);
            } else {
                showMatching(true);
                (findViewById(R.id.bt_start)).setEnabled(false);
            }
        });

        UserApi.load(this, Session.hashId, (x, y) -> onUserLoaded(x, y));

        // Tick from the AI turn timer. A 0 or a tick while the lobby is showing is ignored, 99
        // makes the board play automatically for the user, and any other value plays the
        // last-seconds sound.
        ai.getTimer().observe(this, (seconds) -> {
            if (seconds == 0 || !isGameVisible()) {
                return;
            }
            if (seconds == 99) {
                board.autoPlay();// computer throw
            } else {
                Sounds.play(this, R.raw.last_sec);
            }
        });

        // Room info and game state are observed as two streams: the first sets up or offers to
        // resume a table, and the second drives the table's results.
        controller.getRoomInfo().observe(this, round -> onRoomInfo(round));

        controller.getGameState().observe(this, (state) -> onGameStateChanged(ai, state));

        controller.getCoinsUpdate().observe(this, tu -> {
            onCoinsUpdate(tu);
        });

        controller.getStatsUpdate().observe(this, (ui) -> {
            onStatsUpdate(ui);
        });

        // Quick messages and the chat input both send through the controller. Typed text first
        // passes through `TextFilter`.
        findViewById(R.id.short_msg).setOnClickListener(v -> showQuickMessages(v));

        findViewById(R.id.game_msg).setOnClickListener(v -> {
            showChatInput(v);
        });

        startRtcPlugin();
    }

    private static String filterText(String s) {
        return TextFilter.filter(s);
    }

    private void showQuickMessages(View v) {
        GameUi.showQuickMessages(this, v, controller);
    }

    private void showChatInput(View anchorView) {
        GameUi.showChatInput(this, anchorView, controller, s -> filterText(s));
    }

    /**
     * Closing the resume prompt gives up the unfinished game, the same as declining it.
     */
    private void onResumeDialogClosed(AlertDialog alert, View v) {
        controller.quit(false);
        alert.dismiss();
    }

    private void onResumeDeclined(AlertDialog alert, View v) {
        controller.quit(false);
        alert.dismiss();
    }

    /**
     * Resumes an unfinished game: the room's players are put on the board, seat 1 is taken as the
     * opponent, and the all-five mode is selected when the room used it. Clicking that button also
     * saves the mode in prefs before the game starts.
     */
    private void onResumeConfirmed(DominoController.RoomInfo round, AlertDialog alert, View view) {

        JSONArray ja = round.players;
        board.setPlayers(ja);
        try {
            // Index 1 of the players array is treated as the opponent for mute handling. A parse
            // failure leaves `opponent` at its previous value.
            opponent = Player.fromJson(ja.getJSONObject(1));
        } catch (JSONException je) {
            je.printStackTrace();
        }

        if(round.allFive) {
            findViewById(R.id.bt_all_five).performClick();
        }
        controller.startGame("" + round.roomId, round.players.length(), round.allFive);
        alert.dismiss();
    }

    /**
     * Reacts to each game-state change. The AI worker is reset first, then a win or loss shows
     * results and saves history, quit and join switch views, and a join failure shows a toast.
     */
    private void onGameStateChanged(DominoAi ai, DominoController.GameState state) {
        ai.reset();
        // reset ai wokrker again.
        if (state.equals(DominoController.GameState.GAME_FAIL)) {
            // A null result means the board had no players, so there is nothing to show and the
            // view simply returns to the lobby.
            final List<JSONObject> results = buildResults(false);
            if (results == null) {
                showGame(false);
                return;
            }

            showResults(results, false);

            Sounds.play(this, R.raw.domino_fail);

            // History is written on a worker thread because it opens a writable database.
            Workers.executor.execute(() -> saveLoss(results));
        } else if (state.equals(DominoController.GameState.GAME_WIN)) {
            final List<JSONObject> winResults = buildResults(false);

            if (winResults == null) {
                showGame(false);
                return;
            }

            showResults(winResults, true);
            Sounds.play(this, R.raw.cheer);

            Workers.executor.execute(() -> saveWin(winResults));
        } else if (state.equals(DominoController.GameState.USER_QUIT)) {
            showGame(false);
        } else if (state.equals(DominoController.GameState.GAME_JOIN)) {
            showGame(true);
        } else if (state.equals(DominoController.GameState.GAME_JOIN_FAIL)) {
            Toast.makeText(this, (R.string.error_try_later), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds result rows from the board's players and the latest scores. The second argument
     * selects between the live won-coins total and a pot estimate. Example for the pot: a 2000
     * stake with 4 players gives round(2000*4*0.95) = 7600.
     */
    private List<JSONObject> buildResults(boolean isWink) {
        JSONArray players = board.getPlayers();
        if (players == null) {
            return null;
        }

        int[] totals;
        // In the first branch, a missing coins update counts as 0 won, and the second total is the
        // points gained in the last stats update.
        if (isWink) {
            DominoController.CoinsUpdate update = controller.getCoinsUpdate().getValue();
            totals = new int[]{update == null ? 0 : update.won, pointsGained};
        } else {
            totals = new int[]{Math.round(BETS[DominoPrefs.getBetIndex(this)] * players.length() * 0.95f), 0};
        }

        ScoreBoard scoreBoard = controller.getScoreBoard().getValue();

        // Without a score board, every player gets a score of 0. The array is sized to the board's
        // player count.
        int[] scores = scoreBoard != null ? scoreBoard.scores : new int[players.length()];

        if (scoreBoard == null) {
            Arrays.fill(scores, 0);
        }

        try {
            return ResultDialog.buildResults(players, scores, totals, isWink);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    private void saveWin(List<JSONObject> results) {
        saveHistory(results, true);
    }

    private void saveLoss(List<JSONObject> results) {
        saveHistory(results, false);
    }

    /**
     * Appends one history row for the finished game to the current user's table. The row is
     * skipped when there is no user id or no room info. The boolean is stored as 1 for a win and 0
     * for a loss.
     */
    private void saveHistory(List<JSONObject> results, boolean inverseWink) {
        String myid = Prefs.getUserId(this);
        if (TextUtils.isEmpty(myid)) {
            return;
        }
        HistoryStore dao = new HistoryStore(DbHelper.getInstance(this).getWritableDatabase(), DominoPrefs.historyTable(myid));

        // The room info is read at save time, so the row records whichever room the controller
        // last reported.
        DominoController.RoomInfo roomInfo = controller.getRoomInfo().getValue();
        if (roomInfo == null) {
            return;
        }
        JSONArray ja = new JSONArray();
        for (JSONObject jo : results) {
            ja.put(jo);
        }
        dao.insert(ja, roomInfo.roomId + "", pointsGained, BETS[DominoPrefs.getBetIndex(this)], inverseWink ? 1 : 0, controller.getGameMode());
    }

    /**
     * Shows or hides the matching dialog. The dialog is built lazily with the current player
     * count, stake, label and mode. Hiding it swallows dismiss errors, for example when the window
     * is already gone, and always drops the reference.
     */
    private void showMatching(boolean show) {
        if (show) {
            if (matchingDialog == null) {
                matchingDialog = new MatchingDialog(this, getString(R.string.matching), getString(R.string.cancel),
                        DominoPrefs.isTwoPlayers(this) ? 2 : 4, bet, BET_LABELS[DominoPrefs.getBetIndex(this)], DominoPrefs.isDrawMode(this)) {

                    @Override
                    public void onClick(View v) {
                        // Cancelling reports the pending id through `MatchApi` and clears it. The
                        // matching-id observer then hides this dialog and re-enables the start
                        // button.
                        String debug = GameDominoMainActivity.this.controller.getMatchingId().getValue();
                        if(!TextUtils.isEmpty(debug)) {
                            MatchApi.request(GameDominoMainActivity.this, MatchApi.getMode(GameDominoMainActivity.this), 1, debug, true, GameDominoMainActivity.this.rtcService == null, (s, e)->{
                            });
                            GameDominoMainActivity.this.controller.setMatchingId("");
                        }
                    }
                };
            }

            matchingDialog.show();
        } else if (matchingDialog != null) {
            try {
                matchingDialog.dismiss();
            } catch (Exception ignored) {

            }

            matchingDialog = null;
        }
    }

    /**
     * Tells the bound RTC service the screen is going away, then unbinds. Each step has its own
     * try because either can fail, for example `unbindService` when the bind never succeeded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (rtcService != null) {
                rtcService.onDestroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // `unbindService` throws when the connection was never bound, which happens when the
        // plugin is not installed.
        try {
            unbindService(rtcConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The controller's coin total overwrites the shared coin count directly, with no timestamp
     * check, unlike `DominoPrefs.setCoins`.
     */
    private void onCoinsUpdate(DominoController.CoinsUpdate tu) {
        DominoPrefs.coins = tu.coins;
        updateCoins();
    }

    /**
     * Updates the level label at once. The dialog is shown now in the lobby, or deferred through
     * `levelUpPending` while a table is visible so it does not cover the game.
     */
    private void onLevelUp(int level) {
        try {
            // updt level dialog.
            levelText.setText("" + level);
            if (!isGameVisible()) {
                showLevelUp(this, level);
            } else {
                levelUpPending = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Applies a stats update to the shared user. It records the points delta in `pointsGained`,
     * stores played and win counts for the mode the update names, and raises a level-up when the
     * level computed from points increases. Example: points 900 to 1100 crossing a level boundary
     * posts `onLevelUp` with the new level.
     */
    private void onStatsUpdate(DominoController.StatsUpdate ui) {
        int norank = GameUi.levelFor(DominoPrefs.user.points);
        // The delta must be computed before the stored points are overwritten on the next line.
        pointsGained = ui.points - DominoPrefs.user.points;
        DominoPrefs.user.points = ui.points;
        final int newRank = GameUi.levelFor(ui.points);
        if (ui.firstMode) {
            DominoPrefs.user.firstPlayed = ui.played;
            DominoPrefs.user.firstWins = ui.wins;
        } else {
            DominoPrefs.user.secondPlayed = ui.played;
            DominoPrefs.user.secondWins = ui.wins;
        }

        // Only increases trigger a level-up; the stored level is not lowered when points fall.
        if (newRank > norank) {
            DominoPrefs.user.level = newRank;
            runOnUiThread(() -> onLevelUp(newRank));
        }
    }

    /**
     * Shows the loaded profile in the lobby, fading in the history button and level label, which
     * stay hidden until a user is known.
     */
    private void showUserInfo(UserStats user2) {
        try {
            updateCoins();
            levelText.setText("" + user2.level);

            View iv_history = findViewById(R.id.iv_history);
            iv_history.setVisibility(View.VISIBLE);
            iv_history.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

            View tv_level = findViewById(R.id.tv_level);
            tv_level.setVisibility(View.VISIBLE);
            tv_level.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restarts the music that fits the current view unless sound is muted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("GdM", "on resume calledx");
        if (!Sounds.isMuted()) {
            if (isGameVisible()) {
                Sounds.playGameMusic(this);
            } else {
                Sounds.playLobbyMusic(this);
            }
        }
    }

    /**
     * Leaving the screen cancels any pending match and hides its dialog. When finishing, it quits
     * a running game or closes the controller otherwise. Music pauses unless the coin shop set
     * `keepMusic` to keep it playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("GdM", "on paused calledx");
        // Same cancel sequence as the matching dialog's own cancel, so no match is left pending on
        // the server once this screen is paused.
        String text = controller.getMatchingId().getValue();
        if(!TextUtils.isEmpty(text)) {
            MatchApi.request(this, MatchApi.getMode(this), 1, text, true, rtcService == null, (s, e)->{
            });

            controller.setMatchingId("");
        }

        showMatching(false);
        if (isFinishing()) {
            if (isGameVisible()) {
                controller.quit(true);
            } else {
                controller.close();
            }
        }
        // `openBuyCoins` sets this flag before starting the shop, so lobby music carries over into
        // it.
        if (!GameBuyCoinsActivity.keepMusic) {
            Sounds.pauseMusic(this, false);
        }
    }

    /**
     * Registering in `onStart` delivers sticky events posted while the screen was stopped. The RTC
     * service is resumed in step with visibility.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        try {
            if (rtcService != null) {
                rtcService.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        try {
            if (rtcService != null) {
                rtcService.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles sticky game events on the main thread. Type 0 refreshes coins and may carry a reward
     * amount for later display, and type 3 refreshes the rank label. Other types are left alone.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent event) {
        int type = event.type;
        if (type == 0) {
            // Sticky events are removed once handled, or they would be redelivered on every later
            // register.
            EventBus.getDefault().removeStickyEvent(event);
            updateCoins();
            Object data = event.data;
            if (data != null) {
                try {
                    // The reward amount is only stored here. It is shown later, when a
                    // reward-video callback runs `showPendingReward`. A non-Integer payload is
                    // caught and logged.
                    pendingReward = (Integer) data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 3) {
            // Type 3 is removed from the sticky cache the same way before the rank is refreshed.
            EventBus.getDefault().removeStickyEvent(event);
            refreshRank();
        }
    }

    private void updateCoins() {
        coinsText.setText(GameUi.formatCoins(DominoPrefs.coins));
    }


    /**
     * Applies the mute choice for the local user (null id) or for a player id. When the board
     * handles mute itself, it delegates entirely; otherwise it updates the icon and then the
     * service's mic and speaker flags.
     */
    public void updateMute(String oppId) {
        // When the board manages mute, the icon and service updates below are skipped.
        if (board.handlesMute()) {
            board.toggleMute(oppId);
            return;
        }

        try {
            // The icon is always updated, even without mic permission or a bound service, so the
            // UI reflects the saved choice.
            if (oppId == null) {
                findViewById(R.id.iv_mute_myself).setBackgroundResource(!GameUi.isSelfMuted(this) ? R.drawable.mute_off : R.drawable.mute_on);
            } else {
                findViewById(R.id.iv_mute_opp).setBackgroundResource(!GameUi.isPlayerMuted(this, oppId) ? R.drawable.mute_off : R.drawable.mute_on);
            }

            if (!DensityUtils.hasMicPermission(this)) {
                // 没有权限，不启动rtc service，
                return;
            }
            if (rtcService == null) return;

            // The mic flag changes only for the local user. The speaker flag on the next line is
            // set on every call from the mute state for the given id.
            if (oppId == null) {
                // control local audio setting

                rtcService.setMicEnabled(!GameUi.isSelfMuted(this));
            }
            rtcService.setSpeakerEnabled(!GameUi.isPlayerMuted(this, oppId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles room info from the controller. Stale info is ignored. Otherwise the room id and
     * voice flag are stored, and a resumable room starts at once while any other room asks the
     * user whether to continue.
     */
    private void onRoomInfo(DominoController.RoomInfo round) {
        if (round.stale) {
            return;
        }
        roomId = round.roomId;
        voiceDisabled = round.voiceOff;
        // For a resumable room, the matching id is cleared first so the matching dialog closes and
        // start is re-enabled before the table appears.
        if (round.resumable) {

            controller.setMatchingId("");
            // 继续做游戏
            JSONArray ja = round.players;
            board.setPlayers(ja);
            try {
                opponent = Player.fromJson(ja.getJSONObject(1));
            } catch (JSONException je) {
                je.printStackTrace();
            }
            controller.startGame("" + round.roomId, round.players.length(), round.allFive);
        } else {
            // The prompt is not cancelable, so the user must answer it. Yes resumes the room
            // through `onResumeConfirmed`; cancel or close quits it.
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_game_toast, null, false);
            final AlertDialog alert = new AlertDialog.Builder(this, R.style.game_dialog).setView(view).create();

            TitleDrawable utils = new TitleDrawable(GameDominoMainActivity.this, getResources().getDrawable(R.drawable.main_title_bottom_default),
                    getResources().getDrawable(R.drawable.main_title_bottom_matching));
            ((ImageView) view.findViewById(R.id.iv_title)).setImageDrawable(utils);
            utils.start();

            ((TextView) view.findViewById(R.id.tv_msg)).setText(R.string.the_game_is_in_progress_note);

            TextView bt_next = (TextView) view.findViewById(R.id.bt_ok);
            bt_next.setText(R.string.yes);
            bt_next.setOnClickListener(view1 -> {
                onResumeConfirmed(round, alert, view1);
            });

            TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
            bt_cancel.setText(R.string.cancel);
            bt_cancel.setOnClickListener(v -> {
                onResumeDeclined(alert, v);
            });

            View iv_close = view.findViewById(R.id.closeiv);
            iv_close.setOnClickListener(v -> {
                onResumeDialogClosed(alert, v);
            });

            alert.setCancelable(false);
            alert.show();
        }
    }

    /**
     * Single click handler for the lobby and table buttons. Everything runs inside one try, so a
     * failure in any branch, such as a bad player JSON, is logged instead of crashing.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.domino_question: {
                    GameUi.showRules(this, DominoPrefs.isDrawMode(this));
                }
                break;
                case R.id.bt_game_set:
                case R.id.user_avatar: {
                    // Outside a game the settings dialog only edits preferences. During a game it
                    // lists the other players for muting and offers a quit button that runs the
                    // back-press flow.
                    if (!board.isPlaying()) {
                        SettingsDialog setDialog = new SettingsDialog(this, false, false, null, null,
                                (code, me) -> onGameSettingsChanged(code, me));
                        setDialog.show();
                        return;
                    }

                    JSONArray ja = board.getPlayers();
                    List<Player> players = new ArrayList<>(5);
                    for (int i = 0; i < ja.length(); i++) {
                        Player player = Player.fromJson(ja.getJSONObject(i));
                        // The local user is left out so that only other players appear in the mute
                        // list.
                        if (!player.getId().equals(Prefs.getUserId(this)))
                            players.add(player);
                    }

                    SettingsDialog setDialog = new SettingsDialog(this, true,
                            DominoPrefs.isDrawMode(this), players.toArray(new Player[0]), Prefs.getAvatar(this),
                            (n, m)->onSettingsMuteChanged(n, m));

                    setDialog.setOnQuitListener(v -> onSettingsQuit(setDialog, v));
                    setDialog.show();
                }
                break;
                case R.id.tv_coins:
                case R.id.iv_add_coin:
                    openBuyCoins();
                    break;
                case R.id.iv_history:
                    HistoryFragment.show(getSupportFragmentManager());
                    break;
                case R.id.iv_lucky: {
                    showSignIn(this);
                }
                break;
                case R.id.tv_rank: {
                    GameHelper.showRanking(this);
                }
                break;
                case R.id.iv_settings: {
                    SettingsDialog setDialog = new SettingsDialog(this, false, false, null, null,
                            (code, me) -> onSettingsChanged(code, me));
                    setDialog.show();
                }
                break;
                // Start flow: it ignores clicks while the controller is busy or the user is
                // unloaded, disables the button, then either sends a match request for the chosen
                // mode and stake or shows the not-enough-coins dialog. `onStartResult` re-enables
                // the button on failure.
                case R.id.bt_start: {
                    if (controller.isBusy()) {
                        return;
                    }
                    // A click before the profile loads is dropped without feedback; the button
                    // stays enabled.
                    if (!userLoaded) {
                        return;

                    }
                    view.setEnabled(false);

                    int news = MatchApi.getMode(this);

                    if (DominoPrefs.coins >= bet) {
                        view.setEnabled(false);
                        // The request uses a 1-based stake level, so bet index 0 (500) is sent as
                        // 1.
                        int idx = DominoPrefs.getBetIndex(this) + 1;
                        MatchApi.request(this, news, idx, null, false, rtcService == null,
                                (code2, me) -> onStartResult(view, code2, me));
                    } else {
                        showNotEnoughCoins();
                        view.setEnabled(true);
                    }
                }
                break;
                case R.id.bt_draw_name: {
                    DominoPrefs.setDrawMode(this, true);
                    view.setBackgroundResource(R.drawable.image_selectmode_select);
                    allFiveButton.setBackgroundResource(R.drawable.image_selectmode_unselect);
                }
                break;
                case R.id.bt_all_five: {
                    DominoPrefs.setDrawMode(this, false);
                    view.setBackgroundResource(R.drawable.image_selectmode_select);
                    drawModeButton.setBackgroundResource(R.drawable.image_selectmode_unselect);
                }
                break;
                // Opens the profile from the stored stats, with the city from the last known
                // location or an empty string when there is none.
                case R.id.avatar: {
                    UserStats user = DominoPrefs.user;
                    if (user == null) {
                        return;
                    }
                    MyLocation myLocation = RouletteService.currentLocation;
                    String city = myLocation == null ? "" : myLocation.city;
                    final ProfileDialog dialog = new ProfileDialog(this, user.points, DominoPrefs.coins, user.firstPlayed, user.firstWins, user.secondPlayed, user.secondWins, Prefs.getNickname(this), Prefs.getAvatar(this), city, Prefs.getUserId(this));
                    dialog.show();
                }
                break;
                case R.id.bt_two_player: {
                    DominoPrefs.setTwoPlayers(this, true);

                    view.setBackgroundResource(R.drawable.image_selectmode_select);
                    findViewById(R.id.bt_four_player).setBackgroundResource(R.drawable.image_selectmode_unselect);
                }
                break;
                case R.id.bt_four_player: {
                    DominoPrefs.setTwoPlayers(this, false);
                    view.setBackgroundResource(R.drawable.image_selectmode_select);
                    findViewById(R.id.bt_two_player).setBackgroundResource(R.drawable.image_selectmode_unselect);

                }
                break;
                // Raises the stake by one step and saves it. At the last index the click is
                // ignored. Reaching the last index greys the add button, and moving from index 0
                // to 1 re-enables reduce.
                case R.id.iv_add: {
                    int idx = DominoPrefs.getBetIndex(this);

                    if (idx == BETS.length - 1) {
                        break;
                    }

                    idx = DominoPrefs.getBetIndex(this) + 1;
                    DominoPrefs.setBetIndex(this, idx);
                    bet = BETS[idx];
                    betText.setText(BET_LABELS[idx]);

                    // Example: going from 6 to 7 (the last index) greys the add button. Going from
                    // 0 to 1 restores the reduce button, which `onCreate` or an earlier reduce had
                    // greyed.
                    if (idx == BETS.length - 1) {
                        ((ImageView) view).setImageResource(R.drawable.btn_add_unable);
                    } else if (idx == 1) {
                        ((ImageView) findViewById(R.id.iv_reduce)).setImageResource(R.drawable.btn_reduce);
                    }

                    Sounds.play(this, R.raw.addbet);
                }
                break;
                // Lowers the stake by one step and mirrors the add case. At index 0 nothing
                // changes, reaching 0 greys reduce, and leaving the last index (landing on length
                // minus 2) re-enables add.
                case R.id.iv_reduce: {
                    int idx = DominoPrefs.getBetIndex(this);
                    if (idx == 0) {
                        break;
                    }

                    idx = DominoPrefs.getBetIndex(this) - 1;
                    DominoPrefs.setBetIndex(this, idx);
                    bet = BETS[idx];
                    betText.setText(BET_LABELS[idx]);

                    if (idx == 0) {
                        ((ImageView) view).setImageResource(R.drawable.btn_reduce_unable);
                    } else if (idx == BETS.length - 2) {
                        ((ImageView) findViewById(R.id.iv_add)).setImageResource(R.drawable.btn_add);
                    }

                    Sounds.play(this, R.raw.addbet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSettingsMuteChanged(int code, Object me) {
        updateMute((String) me);
    }

    /**
     * The quit button runs the same path as the back key, which asks for confirmation during an
     * active game, then closes the settings dialog.
     */
    private void onSettingsQuit(final SettingsDialog df2, View v) {
        onBackPressed();
        df2.dismiss();
    }


    /**
     * Shows a player's profile. A cached profile opens immediately; otherwise it is loaded and
     * merged with the table data first. Mute changes made in the dialog go back through
     * `updateMute`.
     */
    private void showPlayer(final Player player, final boolean saveStorybook) {
        final ResultCallback l = (code, me) -> onPlayerMuteChanged(code, me);

        if (PLAYER_CACHE.containsKey(player.getId())) {
            final PlayerInfoDialog df2 = new PlayerInfoDialog(this, PLAYER_CACHE.get(player.getId()), l, saveStorybook);
            df2.show();
            return;
        }

        // The same player object is passed twice: once as the source of seat, state, score and
        // tiles, and once to find the cached profile when the dialog opens.
        UserApi.load(this, player.getId(), (code, me) -> {
            onPlayerLoaded(player, player, l, saveStorybook, code, me);
        });
    }

    /**
     * Reads the profile from the cache, which `onPlayerLoaded` filled just before posting this.
     * Failures opening the dialog are logged.
     */
    private void showPlayerDialog(final Player player, final ResultCallback l, final boolean saveStorybook) {
        try {
            final PlayerInfoDialog df2 = new PlayerInfoDialog(this, PLAYER_CACHE.get(player.getId()), l, saveStorybook);
            df2.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the table-only fields (seat, state, score, tiles) from the board's player onto the
     * loaded profile. Without this the cached entry would lack them. It then caches the profile
     * and opens the dialog on the UI thread.
     */
    private void onPlayerLoaded(final Player fri, final Player user, final ResultCallback l, final boolean saveStorybook, int code, Object me) {
        if (code == 0) {
            try {
                JSONObject jo = (JSONObject) me;
                Player user2 = Player.fromJson(jo.getJSONObject("d"));
                user2.setSeat(fri.getSeat());
                user2.state = fri.state;
                user2.setScore(fri.getScore());
                user2.setTiles(fri.getTiles());
                PLAYER_CACHE.put(user2.getId(), user2);
                runOnUiThread(() -> showPlayerDialog(user, l, saveStorybook));
            } catch (Exception jex) {
                jex.printStackTrace();
            }
        }
    }

    private void onPlayerMuteChanged(int code, Object me) {
        updateMute((String) me);
    }

    /**
     * Shows the level-up dialog with the new level. Music is paused first and resumes only through
     * the OK button; the share button just dismisses. Touching outside does not close it.
     */
    private void showLevelUp(Context context, int level) {
        Sounds.pauseMusic(this, false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_upgrade, null, false);
        final AlertDialog alert = new AlertDialog.Builder(this, R.style.game_dialog).setView(view).create();
        alert.setCanceledOnTouchOutside(false);
        ((TextView) view.findViewById(R.id.tv_level2)).setText(String.valueOf(level));

        view.findViewById(R.id.bt_ok).setOnClickListener(v -> onLevelUpOk(alert, v));
        view.findViewById(R.id.bt_share).setOnClickListener(v -> onLevelUpShare(alert, v));

        Sounds.play(context, R.raw.levelup);
        alert.show();
        // The window width is set after `show()`, because the window's attributes apply only once
        // the dialog is shown.
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void closeQuitDialog(AlertDialog alert, View v) {
        alert.dismiss();
    }

    private static void onLevelUpShare(AlertDialog alert, View v) {
        alert.dismiss();
    }

    private void onLevelUpOk(AlertDialog alert, View v) {
        alert.dismiss();
        Sounds.playLobbyMusic(this);
    }

    /**
     * Tells the user they cannot cover the stake and offers to open the coin shop.
     */
    private void showNotEnoughCoins() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_not_enough_coins, null, false);
        final AlertDialog alert = new AlertDialog.Builder(this, R.style.game_dialog).setView(view).create();
        ((TextView) view.findViewById(R.id.title)).setText(R.string.notice);

        Button bt_next = (Button) view.findViewById(R.id.bt_ok);
        bt_next.setText(R.string.ok);
        bt_next.setOnClickListener(v -> onBuyCoinsConfirmed(alert, v));

        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        bt_cancel.setText(R.string.cancel);
        bt_cancel.setOnClickListener(v -> dismissCoinsDialog(alert, v));

        ImageView iv_close = (ImageView) view.findViewById(R.id.closeiv);
        iv_close.setOnClickListener(v -> closeCoinsDialog(alert, v));

        alert.show();
    }

    private static void closeCoinsDialog(AlertDialog alert, View v) {
        alert.dismiss();
    }

    /**
     * Setting `keepMusic` before starting the shop stops `onPause` from pausing the lobby music as
     * this screen goes to the background.
     */
    private void openBuyCoins() {
        Intent intent = new Intent(this, GameBuyCoinsActivity.class);
        GameBuyCoinsActivity.keepMusic = true;
        startActivity(intent);
    }

    private static void dismissCoinsDialog(AlertDialog alert, View v) {
        alert.dismiss();
    }

    private void onBuyCoinsConfirmed(final AlertDialog alert, View v) {

        openBuyCoins();
        alert.dismiss();
    }

    /**
     * Back key: during a joined game it asks before quitting; in any other table state it returns
     * to the lobby; in the lobby it finishes the activity with a fade and releases sounds.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isGameVisible()) {
                // Only `GAME_JOIN` counts as an active game. A finished or null state goes
                // straight back to the lobby without asking.
                DominoController.GameState state = controller.getGameState().getValue();
                if (state != null && state.equals(DominoController.GameState.GAME_JOIN)) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.dialog_game_toast, null, false);
                    final AlertDialog alert = new AlertDialog.Builder(this, R.style.game_dialog).setView(view).create();
                    ((TextView) view.findViewById(R.id.tv_msg)).setText(R.string.ask_quit_game);
                    ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.quit_game);

                    TextView bt_next = (TextView) view.findViewById(R.id.bt_ok);
                    bt_next.setText(R.string.yes);
                    bt_next.setOnClickListener(v -> onQuitConfirmed(alert, v));

                    TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
                    bt_cancel.setText(R.string.cancel);
                    bt_cancel.setOnClickListener(v -> dismissQuitDialog(alert, v));

                    View iv_close = view.findViewById(R.id.closeiv);
                    iv_close.setOnClickListener(v -> closeQuitDialog(alert, v));
                    alert.show();
                } else {
                    showGame(false);
                }
            } else {
                // Sounds are released only when leaving from the lobby, which is the only branch
                // here that finishes the screen.
                super.onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                Sounds.release(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onQuitConfirmed(AlertDialog alert, View v) {
        controller.quit(false);
        alert.dismiss();
    }

    /**
     * Saves the settings dialog's boolean choice; the save result is not acted on.
     */
    private void onGameSettingsChanged(int code, Object me) {
        SettingsApi.save(this, (Boolean) me, (coco, m) -> onGameSettingsSaved(coco, m));
    }

    private void onSettingsChanged(int code, Object me) {
        SettingsApi.save(this, (Boolean) me, (coco, m) -> onSettingsSaved(coco, m));
    }

    private static void onGameSettingsSaved(int de, Object o) {
    }

    private void reenableStart(View gg) {
        gg.setEnabled(true);
    }

    private void enableStart(View gg) {
        gg.setEnabled(true);
    }

    private void onSettingsSaved(int de, Object o) {
    }

    /**
     * Handles the server's reply to a match request. Code 0 either re-enables start (when "k" is
     * 1) or stores the matching id from "d", which opens the matching dialog. Code 220 refreshes
     * coins and reports the shortfall. Code 307 rejoins an existing room.
     */
    private void onStartResult(final View gg, int code, Object o) {
        try {
            if (code == 0) {
                if (o instanceof JSONObject) {
                    JSONObject joo = (JSONObject) o;
                    // With "k" equal to 1 there is no matching id, so only the start button is
                    // restored.
                    if (joo.has("k") && joo.optInt("k", 0) == 1) {
                        runOnUiThread(() -> enableStart(gg));
                    } else {
                        // The id is stored as text. The matching-id observer shows the matching
                        // dialog and keeps start disabled.
                        controller.setMatchingId(joo.getLong("d") + "");
                    }
                }


            } else if (code == 220) {
                // Code 220 carries the server's coin total and timestamp, so the local count is
                // corrected before the shortfall dialog appears.
                JSONObject jobb = (JSONObject) o;
                DominoPrefs.setCoins(jobb.getLong("gold"), jobb.getLong("ts"));
                showNotEnoughCoins();
            } else if (code == 307) {
                JSONObject jobb = (JSONObject) o;
                JSONObject room = null;
                if (jobb.has("room")) {
                    room = jobb.getJSONObject("room");
                }

                if (room != null) {
                    JSONObject mo = new JSONObject();
                    mo.put("h", Session.hashId);
                    mo.put("n", Session.name);
                    String imgURL = Session.avatarUrl;
                    mo.put("img", TextUtils.isEmpty(imgURL)? AvatarUrls.forUser(Session.hashId, Session.gender) : imgURL);
                    mo.put("g", Session.gender);
                    JSONArray users = room.getJSONArray("u");
                    users.put(mo);
                    controller.joinRoom(users, room.getLong("roomid"), true);
                }
            }
            // Any non-zero code re-enables start, including 220 and 307. A code-0 reply keeps it
            // disabled until matching ends.
            if (code != 0) {
                runOnUiThread(() -> reenableStart(gg));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    private void onRanksLoaded(int code, Object jo) {
        if (code == 0) {
            refreshRank();
        }
    }

    /**
     * Handles the startup profile load. It stores the user and coin total, allows starting a game,
     * rejoins a room the server reports as unfinished, shows the profile, and loads ranks unless
     * they are already cached.
     */
    private void onUserLoaded(int code, Object mei) {
        if (code == 0) {
            try {
                JSONObject user2 = (JSONObject) mei;
                UserStats user = UserStats.fromJson(user2.getJSONObject("d"));
                DominoPrefs.user = user;
                DominoPrefs.users.put(user.id, user);
                // Coins are stored together with the response timestamp, as in every other
                // `setCoins` call here.
                final long ts = user2.getLong("ts");
                DominoPrefs.setCoins(user.coins, ts);
                // This is set before the room and rank steps, so a failure parsing the room still
                // leaves the start button usable.
                userLoaded = true;

                JSONObject room = null;
                if (user2.has("room")) {
                    room = user2.getJSONObject("room");
                }

                // A room in the profile response means the user left a game unfinished. Joining it
                // here goes through the controller, and its room info then reaches `onRoomInfo`.
                if (room != null) {
                    JSONObject mo = new JSONObject();
                    mo.put("h", Session.hashId);
                    mo.put("n", Session.name);
                    String imgURL = Session.avatarUrl;
                    mo.put("img", TextUtils.isEmpty(imgURL)? AvatarUrls.forUser(Session.hashId, Session.gender) : imgURL);
                    mo.put("g", Session.gender);
                    JSONArray users = room.getJSONArray("u");
                    users.put(mo);
                    controller.joinRoom(users, room.getLong("roomid"), true);
                }

                runOnUiThread(() -> showUserInfo(user));
                // Ranks are fetched only when nothing is cached; otherwise the cached values are
                // shown at once.
                if (RankLoader.ranks == null) {
                    RankLoader.load(this, (x, y) -> onRanksLoaded(x, y));
                } else {
                    refreshRank();
                }
            } catch (Exception jex) {
                jex.printStackTrace();
            }
        }
    }

    /**
     * Applies the sign-in state: day "k" is marked, and it is claimable when "can" equals 1.
     * Non-zero codes leave the grid as it was.
     */
    private void applySignInState(int a, Object mec, SignInAdapter rf) {
        if (a == 0) {
            try {
                // apply results here
                JSONObject promeinfo = (JSONObject) mec;
                int key = promeinfo.getInt("k");
                rf.setDay(key, promeinfo.getInt("can") == 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called on a worker. Playback runs there, and only the speaking animation is posted to the UI
     * thread.
     */
    private void playReceivedVoice(final ImageView iv, final byte[] pcm, final int pcmLength) {
        GameHelper.playVoice(this, pcm);
        runOnUiThread(() -> animateVoice(iv, pcmLength));
    }

    private void onSignInState(SignInAdapter rf, int a, Object mec) {
        runOnUiThread(() -> applySignInState(a, mec, rf));
    }

    /**
     * One listener serves the whole sign-in dialog. Close dismisses it, the video button offers a
     * reward video, and any other view (the grid items) claims today's reward with a type-1
     * request.
     */
    private void onSignInClick(final RelativeLayout rl, final AlertDialog alert, final SignInAdapter rfad, Activity activity, View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                alert.dismiss();
                break;
            case R.id.bt_video_rewards: {
                RewardVideo dialog = new RewardVideo(this, true, (short) 3);
                dialog.setListener((x, y) -> onRewardVideoForSignIn(rl, x, y));
                dialog.show(true, R.string.please_wait);
            }
            break;
            default:
                // The reward response updates coins and marks the day claimed through
                // `onSignInReward`.
                SignInApi.request(this, 1, (code, result) -> onSignInReward(rfad, activity, rl, code, result));
        }
    }

    /**
     * Applies a claimed sign-in reward. The server's coin total and timestamp are stored, then the
     * day is marked as claimed and the amount "ag" is animated on the UI thread.
     */
    private void onSignInReward(final SignInAdapter rf, final Activity activity, final RelativeLayout rl, int code, Object meo) {
        if (code == 0) {
            try {
                JSONObject result = (JSONObject) meo;
                DominoPrefs.setCoins(result.getLong("gold"), result.getLong("ts"));

                final int k = result.getInt("k");
                final int ag = result.getInt("ag");
                runOnUiThread(() -> showSignInReward(rf, k, activity, ag, rl));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * `setDay(k, false)` marks the claimed day as no longer claimable, so it cannot be claimed
     * twice from this dialog.
     */
    private void showSignInReward(SignInAdapter rf, int k, Activity activity, int ag, RelativeLayout rl) {
        try {
            updateCoins();
            rf.setDay(k, false);
            GameUi.showCoinGain(activity, ag, rl);
            Sounds.play(this, R.raw.score_me);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void animateVoice(ImageView iv, int pcmLength) {
        GameUi.animateVoice(iv, pcmLength);
    }

    /**
     * Like `onRewardVideoFinished`, but the gained coins are animated inside the sign-in dialog
     * and lobby music is not restarted.
     */
    private void onRewardVideoForSignIn(final RelativeLayout rl, int code, Object meo) {
        runOnUiThread(() -> showPendingRewardIn(rl));
    }

    private void showPendingRewardIn(RelativeLayout rl) {
        if (pendingReward > 0) {
            GameUi.showCoinGain(this, pendingReward, rl);
            pendingReward = 0;
            Sounds.play(this, R.raw.score_me);
        }
    }

    /**
     * Builds the daily sign-in dialog as a 3-column grid of seven days, then asks the server for
     * today's state with a type-0 request. Claiming and video rewards go through `onSignInClick`.
     */
    private void showSignIn(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_signin_day, null, false);

        final AlertDialog alert = new AlertDialog.Builder(this, R.style.game_dialog)
                .setView(relativeLayout)
                .create();

        RecyclerView rf = relativeLayout.findViewById(R.id.rcy_task);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        // Positions 0 to 5 take one column each, filling two rows of three, and position 6 spans
        // all 3 columns as a full-width last row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (i == 6) {
                    return 3;
                }
                return 1;
            }
        });

        rf.setLayoutManager(manager);

        // The seven day titles; the last one is empty and fills the full-width cell.
        String[] titles = new String[]{"500", "800", "1200", "1800", "2500", "3200", ""};
        final SignInAdapter rfad = new SignInAdapter(activity, titles, relativeLayout);
        // The grid items, the video button and the close icon all share this listener, and
        // `onSignInClick` tells them apart by view id.
        View.OnClickListener listener = (view) -> {
            onSignInClick(relativeLayout, alert, rfad, activity, view);
        };

        ((TextView) relativeLayout.findViewById(R.id.bt_video_rewards)).setText(R.string.get_free_coins);
        (relativeLayout.findViewById(R.id.bt_video_rewards)).setOnClickListener(listener);
        rfad.setOnItemClickListener(listener);
        rf.setAdapter(rfad);

        // The state request runs after the adapter is attached, so its callback always has a grid
        // to update.
        SignInApi.request(this, 0, (code, result) -> onSignInState(rfad, code, result));

        (relativeLayout.findViewById(R.id.iv_close)).setOnClickListener(listener);
        alert.show();
    }

    /**
     * Opens the result dialog. Its "play again" choice is disabled while a level-up is pending,
     * and closing it runs `onResultClosed` with the win flag.
     */
    private void showResults(final List<JSONObject> results, final boolean win) {
        ResultDialog.show(this, results, Prefs.getUserId(this), win, !levelUpPending, (view -> onResultClosed(win, view)), null);
    }
}
