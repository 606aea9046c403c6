package com.renlevik.view.arcmenu;

import android.content.Context;
import android.view.View;

/**
 * Arc menu anchored at the bottom-right corner: the left-anchored menu drawn mirrored, so the
 * items open up and to the left. Items and labels are mirrored back so they read the right way.
 */
public class ReverseArcMenuLayout extends ArcMenuBase {

    public ReverseArcMenuLayout(Context context) {
        super(context);
        setScaleX(-1f);
    }

    @Override
    public void addItem(View view, String labelValue) {
        super.addItem(view, labelValue);
        view.setScaleX(-1f);
        labels.get(labels.size() - 1).setScaleX(-1f);
    }

    /**
     * The corner button's centre in parent coordinates, mirrored to the right edge.
     */
    @Override
    int[] getCenter() {
        final int[] cds = super.getCenter();
        cds[0] = getRight() - (cds[0] - getLeft());
        return cds;
    }
}
