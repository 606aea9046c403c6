package com.renlevik.view.arcmenu;

import android.view.View;

/**
 * OnClickListener that hides the labels and forwards the click to the menu's listener.
 */
class MenuClickListener implements View.OnClickListener {

    final ArcMenuFlat menu;

    MenuClickListener(ArcMenuFlat menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        // Labels are hidden even when no listener is set to receive the click.
        menu.arcMenu.setShowLabels(false);
		if(menu.clickListener!=null) {
			menu.clickListener.onClick(view);
		}
	}
}
