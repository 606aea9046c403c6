package callbacks;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.velbetro.sayhi.profile.BirthdayCandleActivity;

/**
 * Shows each candle state: the prompt for "mic" or "shake", the blow-out for "result".
 */
public final class CandleStateObserver implements Observer<String> {

    private final BirthdayCandleActivity activity;
    private final TextView prompt;
    private final LottieAnimationView candle;

    public CandleStateObserver(int unused, BirthdayCandleActivity activity, TextView prompt, LottieAnimationView candle) {
        this.activity = activity;
        this.prompt = prompt;
        this.candle = candle;
    }

    @Override
    public void onChanged(String state) {
        BirthdayCandleActivity.onStateChanged(activity, prompt, candle, state);
    }
}
