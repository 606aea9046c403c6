/*
 * Runnable that refreshes the given UiWrapper's tab icon when run, and is posted to the UI thread.
 */
package com.melrabex.chatroulette.plugin;

import com.velbetro.sayhi.UiWrapper;

class CompletionRunner implements Runnable {
    final UiWrapper ui;

    CompletionRunner(UiWrapper uiWrapper) {
        this.ui = uiWrapper;
    }

    @Override
    public void run() {
        this.ui.updateTabIcon();
    }
}
