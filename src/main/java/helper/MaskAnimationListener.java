package helper;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

/**
 * Plays a json mask once it has loaded: over and over in the preview.
 */
public final class MaskAnimationListener implements LottieListener<LottieComposition> {

    private final LottieDrawable drawable;

    public MaskAnimationListener(LottieDrawable drawable, boolean hasVideo) {
        this.drawable = drawable;
    }

    @Override
    public void onResult(LottieComposition composition) {
        drawable.setComposition(composition);
        drawable.setRepeatCount(LottieDrawable.INFINITE);
        drawable.playAnimation();
    }
}
