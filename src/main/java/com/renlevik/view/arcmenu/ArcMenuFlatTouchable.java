/*
 * A flat arc menu that handles touches through an ArcMenuTouchDelegate created for its context.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;

public class ArcMenuFlatTouchable extends ArcMenuFlat {

    public ArcMenuFlatTouchable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcMenuFlatTouchable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, new ArcMenuTouchDelegate(context), true);
    }

}
