/*
 * Repeating task for the map page hint: each run puts one of two strings into the text switcher
 * and reposts itself on that switcher. It therefore keeps going until MapPage.onViewDetached
 * removes it through the switcher's tag.
 */
package com.velbetro.sayhi.tutor;

import android.content.res.Resources;

import com.velbetro.sayhi.R;

class HintToggleRunnable implements Runnable {

    final MapBlueDotListener blueDotListener;
    /**
     * Starts true, so the first run shows the map hint; runs at 1 s, 4 s and 7 s show map hint,
     * other text, map hint.
     */
    private boolean showMapHint = true;

    HintToggleRunnable(MapBlueDotListener listener) {
        this.blueDotListener = listener;
    }

    // alternates the two hint texts every 3 seconds
    @Override
    public void run() {
        if (showMapHint) {
            final MapMenuAnimListener listener = blueDotListener.callback.listener;
            Resources resources = listener.rootView.getResources();
            listener.hintSwitcher.setText(resources.getString(R.string.tutor_hint_map));
        } else {
            final MapMenuAnimListener listener = blueDotListener.callback.listener;
            Resources resources = listener.rootView.getResources();
            listener.hintSwitcher.setText(resources.getString(R.string.locate_deviation_description));
        }
        showMapHint = !showMapHint;
        blueDotListener.callback.listener.hintSwitcher.postDelayed(this, 3000);
    }
}
