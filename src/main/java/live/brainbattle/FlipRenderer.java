package live.brainbattle;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velbetro.sayhi.moxi_app.R;

import java.util.Locale;

import live.brainbattle.customview.HPHeartsView;
import vg.FlipResult;
import vg.PeerStatus;

/**
 * Draws the brain battle over the pages: the two players' times (the partner's left, mine right), who won the
 * round or the battle, the hearts, and the buttons: stop the clock (next battle once this one is over) and
 * leave.
 */
final class FlipRenderer {

    /** How often the hearts are drawn again. */
    static final int HEARTS_REFRESH_MS = 60000;

    private final MatchFlipActivityApp activity;
    private final TextView left;
    private final TextView right;
    private final TextView result;
    private final Button press;

    FlipRenderer(MatchFlipActivityApp activity) {
        this.activity = activity;
        left = activity.findViewById(R.id.tv_time_left);
        right = activity.findViewById(R.id.tv_time_right);
        result = activity.findViewById(R.id.tv_result);
        press = activity.findViewById(R.id.bt_stop);
        press.setOnClickListener(v -> onPress());
        activity.findViewById(R.id.bt_exit).setOnClickListener(v -> {
            activity.onCallHangUp();
            activity.finish();
        });
        ((HPHeartsView) activity.findViewById(R.id.hp_hearts)).showHearts(HEARTS_REFRESH_MS);
    }

    private void onPress() {
        final FlipBattleController battle = (FlipBattleController) activity.matchSession;
        if (battle == null) {
            return;
        }
        if (battle.isOver()) {
            activity.handleNextReason(6);
        } else {
            battle.press();
        }
    }

    /** A new round: the times and the result of the last one go. */
    void clearRound() {
        left.setText("");
        right.setText("");
        result.setText("");
        press.setText(R.string.battle_stop);
    }

    void updatePeer(PeerStatus s) {
        if (s.state == PeerStatus.LEFT) {
            activity.findViewById(R.id.tv_counter).setVisibility(View.GONE);
            final TextView hint = activity.findViewById(R.id.tv_wait_hint);
            hint.setText(R.string.error_hang_by_remote);
            hint.setVisibility(View.VISIBLE);
        }
    }

    void showFlip(FlipResult r) {
        left.setText(seconds(r.flipLeft));
        right.setText(seconds(r.flipRight));
        if (!r.finished) {
            return;
        }
        final FlipBattleController battle = (FlipBattleController) activity.matchSession;
        final int won;
        if (battle != null && battle.isOver()) {
            won = Integer.signum(battle.wins - battle.losses);
            press.setText(R.string.battle_next);
        } else {
            won = r.winner(FlipBattleController.TARGET_MS);
        }
        result.setText(won > 0 ? R.string.you_win : won < 0 ? R.string.you_lose : R.string.battle_draw);
    }

    void showHearts() {
        HPHeartsView.refresh(activity.findViewById(R.id.hp_hearts));
    }

    private static String seconds(int ms) {
        return ms < 0 ? "-" : String.format(Locale.US, "%.2f", ms / 1000.0);
    }
}
