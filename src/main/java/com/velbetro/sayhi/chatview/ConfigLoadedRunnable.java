/*
 * UI-thread step after ConfigLoader: it draws the three banner images from the fetched URLs,
 * passing forceLoad false so no new fetch starts.
 */
package com.velbetro.sayhi.chatview;

class ConfigLoadedRunnable implements Runnable {
    final ConfigLoader loader;

    ConfigLoadedRunnable(ConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        final var cl = loader;
        cl.adapter.loadBannerImages(cl.firstView, cl.secondView, cl.thirdView, false);
    }
}
