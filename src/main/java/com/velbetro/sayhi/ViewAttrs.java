package com.velbetro.sayhi;

/** Attribute sets of the app's own views. */
public final class ViewAttrs {

    /** Typing views: index 0 characters per step, index 1 base delay in ms. */
    public static final int[] TYPER_TEXT = R.styleable.TyperTextView;

    private ViewAttrs() {
    }
}
