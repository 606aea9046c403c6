package com.renlevik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.fragment.ExploreFragment;

/**
 * The pages of the instant-app home: what can be used without an account, the plug-ins to explore.
 */
public class InstantPagerAdapter extends FragmentPagerAdapter {

    private final MainActivityInstant activity;

    public InstantPagerAdapter(MainActivityInstant activity) {
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
    }

    /** The page shown first. */
    public int getStartPosition() {
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return new ExploreFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(R.string.plugin_tab_common);
    }
}
