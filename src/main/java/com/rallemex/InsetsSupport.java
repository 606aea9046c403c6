package com.rallemex;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The insets the bottle screen keeps its views clear of: the system bars or, above them, the keyboard. */
public final class InsetsSupport {

    private InsetsSupport() {
    }

    /** The larger of the system bars' and the keyboard's insets on each side. */
    public static Insets of(WindowInsetsCompat insets) {
        return Insets.max(insets.getInsets(WindowInsetsCompat.Type.systemBars()),
                insets.getInsets(WindowInsetsCompat.Type.ime()));
    }

    /** The screen's current insets, and whether the keyboard's insets are being animated. */
    public static final class InsetsViewModel extends ViewModel {
        private final MutableLiveData<Insets> insets = new MutableLiveData<>();
        public boolean animating;

        public MutableLiveData<Insets> getInsets() {
            return insets;
        }
    }
}
