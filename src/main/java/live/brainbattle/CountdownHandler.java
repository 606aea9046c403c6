package live.brainbattle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/** The countdown before a round (messages 15, arg1 the number to show); at 0 the round's clock starts. */
final class CountdownHandler extends Handler {

    private final TextView counter;
    private final MatchFlipActivityApp activity;

    CountdownHandler(TextView counter, MatchFlipActivityApp activity) {
        super(Looper.getMainLooper());
        this.counter = counter;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message m) {
        if (m.what != 15 || activity.isDestroyed()) {
            return;
        }
        if (m.arg1 > 0) {
            counter.setText(String.valueOf(m.arg1));
            sendMessageDelayed(obtainMessage(15, m.arg1 - 1, 0), 1000);
            return;
        }
        counter.setVisibility(View.GONE);
        activity.renderer().clearRound();
        final FlipBattleController battle = (FlipBattleController) activity.matchSession;
        if (battle != null) {
            battle.startRound();
        }
    }
}
