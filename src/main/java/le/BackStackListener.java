package le;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/** Back on the voice mate's main list (empty back stack), the menu is built again for it. */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    private final AppCompatActivity activity;

    public BackStackListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.invalidateOptionsMenu();
        }
    }
}
