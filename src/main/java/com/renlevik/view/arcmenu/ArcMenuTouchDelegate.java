package com.renlevik.view.arcmenu;

import android.content.Context;

/**
 * The menu of the touchable flat variant: the plain bottom-left arc; dragging from the centre
 * button over the items is handled by ArcMenuFlat's DragTouchListener.
 */
public class ArcMenuTouchDelegate extends ArcMenuBase {

    public ArcMenuTouchDelegate(Context context) {
        super(context);
    }
}
