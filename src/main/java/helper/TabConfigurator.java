package helper;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.ProfileMaskSelectActivity;

/**
 * Names the two mask pages: the second-slot masks first, then the first-slot ones.
 */
public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    private final ProfileMaskSelectActivity activity;

    public TabConfigurator(ProfileMaskSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        tab.setText(position == 0 ? R.string.mask_decorations : R.string.mask_faces);
    }
}
