package com.melrabex.chatroulette.base;

import android.widget.TextView;

/** The detail rows of the link-opened profile screen, kept as the scroll view's tag. */
public class ProfileViews {
    public TextView detail1, detail2, detail3, detail4, detail5, detail6, detail7, detail8, detail9, detail10,
            detail11, detail12, detail13, detail14, detail15, detail16, detail17, detail18, detail19, detail20,
            detail21, detail22, detail23, detail24, detail25;
}
