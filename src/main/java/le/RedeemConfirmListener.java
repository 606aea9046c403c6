package le;

import androidx.lifecycle.ViewModel;

/** The voice mate screen's keyboard state: true while the keyboard animates in or out. */
public final class RedeemConfirmListener extends ViewModel {

    public boolean imeAnimating;
}
