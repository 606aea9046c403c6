/*
 * A CustomSVGAView that adds nothing: both constructors pass their arguments straight through, so
 * it reads the same attributes and behaves the same.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.net.MalformedURLException;

public class RecycleSVGAView extends CustomSVGAView {
    public RecycleSVGAView(Context context, AttributeSet attrs) throws MalformedURLException {
        super(context, attrs);
    }

    public RecycleSVGAView(Context context, AttributeSet attrs, int defStyle) throws MalformedURLException {
        super(context, attrs, defStyle);
    }
}
