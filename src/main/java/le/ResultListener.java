package le;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

/** The voice mate's pages hand back "rc" when done: the host goes back to the page before. */
public final class ResultListener implements FragmentResultListener {

    private final FragmentActivity activity;

    public ResultListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResult(String key, Bundle result) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
