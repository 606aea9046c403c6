package com.velbetro.sayhi;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;

/**
 * Paints the layers of a Lottie animation in one colour (LottieProperty.COLOR_FILTER).
 */
public class LottieColorCallback extends LottieValueCallback<ColorFilter> {

    private final ColorFilter filter;

    public LottieColorCallback(int color) {
        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
        return filter;
    }
}
