package live.brainbattle;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbetro.sayhi.moxi_app.R;

import tg.MatchSession;
import vg.FlipResult;
import vg.MatchInfo;

/**
 * One brain battle ("10 seconds"): ROUNDS rounds; in each, after the countdown, both players stop a clock they
 * can't see as near to TARGET_MS as they can, and the nearer wins the round. Each press goes to the partner
 * over the call; a round is finished once both pressed.
 */
public class FlipBattleController extends MatchSession {

    public static final int ROUNDS = 3;
    public static final int TARGET_MS = 10000;
    /** How long a round's result shows before the next countdown. */
    static final long NEXT_ROUND_MS = 2000L;

    private final MatchFlipActivityApp activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    FlipSession session;
    int round = 1;
    int wins;
    int losses;
    private boolean ready;
    private boolean over;
    /** When the running round began (0: no round runs). */
    private long startedAt;
    private int mine = -1;
    private int partners = -1;

    public FlipBattleController(MatchFlipActivityApp activity) {
        this.activity = activity;
    }

    void setChannel(String channel) {
        channelId = channel;
    }

    /** The partner's name over its video. */
    @Override
    public void applyMatchInfo(MatchInfo info) {
        final ViewGroup page = activity.pagerAdapter.getPageView(activity.pager.getCurrentItem());
        if (page != null) {
            ((TextView) page.findViewById(R.id.tv_big_name)).setText(info.getDisplayName(activity));
        }
    }

    @Override
    public void setReady(boolean ready) {
        final boolean wasReady = this.ready;
        this.ready = ready;
        if (!ready) {
            startedAt = 0;
            handler.removeCallbacksAndMessages(null);
        } else if (!wasReady && !over) {
            MatchFlipActivityApp.startCountdown(activity);
        }
    }

    /** The countdown ended: the clock runs. */
    void startRound() {
        if (ready && !over) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /** I stopped the clock (once per round, while it runs). */
    void press() {
        if (startedAt == 0 || mine >= 0) {
            return;
        }
        mine = (int) (SystemClock.elapsedRealtime() - startedAt);
        session.sendPress(round, mine);
        report();
    }

    /** The partner stopped its clock in the given round. */
    void onPeerPress(int inRound, int ms) {
        if (inRound == round && partners < 0 && !over) {
            partners = ms;
            report();
        }
    }

    boolean isOver() {
        return over;
    }

    private void report() {
        final FlipResult r = new FlipResult(round, partners, mine);
        if (r.finished) {
            final int w = r.winner(TARGET_MS);
            if (w > 0) {
                wins++;
            } else if (w < 0) {
                losses++;
            }
            startedAt = 0;
            over = round == ROUNDS;
        }
        activity.onFlipResult(r);
        if (r.finished && !over) {
            round++;
            mine = -1;
            partners = -1;
            handler.postDelayed(() -> {
                if (ready && !activity.isFinishing()) {
                    MatchFlipActivityApp.startCountdown(activity);
                }
            }, NEXT_ROUND_MS);
        }
    }

    /** The screen moved on to the next page: this battle ends and the next partner is looked for. */
    public void nextRound() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
        session.hangUp();
        activity.startMatch(activity.getIntent());
    }
}
