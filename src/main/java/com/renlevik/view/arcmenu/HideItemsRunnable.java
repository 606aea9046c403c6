/*
 * Hides the first count items and then the menu's arrows when run; finishCollapse posts it to
 * repeat the hide after the current message.
 */
package com.renlevik.view.arcmenu;

import android.view.View;

class HideItemsRunnable implements Runnable {
    final ArcMenuBase menu;
    final int count;

    HideItemsRunnable(ArcMenuBase menu, int count) {
        this.menu = menu;
        this.count = count;
    }

    public void run() {
        for (int i = 0; i < count; i++) {
            menu.items.get(i).setVisibility(View.INVISIBLE);
        }
        menu.hideArrows();
    }
}
