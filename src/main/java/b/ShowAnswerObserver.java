package b;

import android.view.View;

import androidx.lifecycle.Observer;

import ai.enigma.EnigmaViewModel;

/**
 * The riddle game's show button's state: shown, the page and title bar step aside for the riddle's
 * picture (when there is one); else they come back over it, dimmed until the riddle is solved.
 */
public final class ShowAnswerObserver implements Observer<Boolean> {
    /** How much of the picture shows through behind a page. */
    public static final float DIM = 0.35f;

    private final EnigmaViewModel vm;
    private final View primary;
    private final View toolbar;
    private final View bkg;

    public ShowAnswerObserver(EnigmaViewModel vm, View primary, View toolbar, View bkg) {
        this.vm = vm;
        this.primary = primary;
        this.toolbar = toolbar;
        this.bkg = bkg;
    }

    @Override
    public void onChanged(Boolean show) {
        final boolean picture = Boolean.TRUE.equals(show) && vm.getBackgroundData().getValue() != null;
        primary.setVisibility(picture ? View.INVISIBLE : View.VISIBLE);
        toolbar.setVisibility(picture ? View.INVISIBLE : View.VISIBLE);
        bkg.setClickable(picture);
        bkg.setAlpha(picture || vm.getState() == EnigmaViewModel.STATE_SOLVED ? 1f : DIM);
    }
}
