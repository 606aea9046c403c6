/*
 * Opens or closes the arc menu on a click: items are shown first, then a posted runnable toggles
 * with animation, turns the centre view to match the new state and shows labels only when
 * expanded.
 */
package com.renlevik.view.arcmenu;

import android.view.View;

/**
 * OnClickListener to switch between the two menu states.
 */
class ToggleClickListener implements View.OnClickListener {

	final ArcMenuFlat menu;

    ToggleClickListener(ArcMenuFlat menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.arcMenu.showItems();
        menu.post(new Runnable() {
            @Override
            public void run() {
                if (menu.arcMenu.toggle(true)) {
                    menu.rotateCenterView( 0, 45);
                } else {
                    menu.rotateCenterView( 45,0);
                }
                menu.arcMenu.setShowLabels(menu.arcMenu.expanded);
            }
        });
    }
}
