package roomcore;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

/** Gives the loaded gradient animation to the room's background drawable and plays it in a loop. */
public final class GradientLoadedListener implements LottieListener<LottieComposition> {
    private final LottieDrawable drawable;

    public GradientLoadedListener(LottieDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onResult(LottieComposition composition) {
        drawable.setComposition(composition);
        drawable.setRepeatCount(LottieDrawable.INFINITE);
        drawable.playAnimation();
    }
}
