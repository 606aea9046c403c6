package com.velbetro.sayhi;

import android.view.View;
import android.widget.AdapterView;

import com.melrabex.chatroulette.structs.AppItem;

/**
 * A tap on an app of the drawer launches it, or offers its install.
 */
class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final Chatroulette activity;

    GalleryItemClickListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AppItem item = (AppItem) parent.getItemAtPosition(position);
        if (item.canLaunch()) {
            item.launch(activity);
        } else {
            ProfileActions.installApp(activity, item.getPackageName());
        }
    }
}
