package callbacks;

import android.view.View;

import com.velbetro.sayhi.profile.BirthdayCandleActivity;

/**
 * The tap view shown once the candle is out: closes the birthday screen.
 */
public final class CandleClickListener implements View.OnClickListener {

    private final BirthdayCandleActivity activity;

    public CandleClickListener(BirthdayCandleActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
