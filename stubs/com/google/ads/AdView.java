// Stand-in for the legacy ad SDK's banner view (ads are not rebuilt here): an empty view that shows
// nothing and loads nothing.
package com.google.ads;

import android.content.Context;
import android.view.View;

/** The legacy banner: an empty view. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /** Nothing was loaded, so nothing is freed. */
    public void destroy() {
    }
}
