package live.aha.n;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import plugin.MatchSettings;

/** Answers the aha match screen gets from its dialogs; kind 0: the match hint ("ahahintDlg") was read, so it isn't shown again. */
final class UpdateCallback implements FragmentResultListener {

    private final MatchFlipActivityApp activity;
    private final int kind;

    UpdateCallback(MatchFlipActivityApp activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        if (kind == 0) {
            MatchSettings.setMatchHintShown(activity);
        }
    }
}
