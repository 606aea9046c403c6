package adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.chatroom.ShowListFragment;

/**
 * The pages of the user's own shows: uploaded, bought and liked. Each page is a ShowListFragment
 * given its list under "chrl.dt": firstList for the uploads, then firstList + 1 and + 2.
 */
public class ShowPagerAdapter extends FragmentStateAdapter {

    private static final int[] TITLES = {R.string.show_tab_uploaded, R.string.show_tab_bought, R.string.show_tab_liked};

    private final int firstList;
    private final FragmentActivity activity;

    public ShowPagerAdapter(int firstList, FragmentActivity activity) {
        super(activity);
        this.firstList = firstList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        final Fragment fragment = new ShowListFragment();
        final Bundle args = new Bundle();
        args.putInt("chrl.dt", firstList + position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    /** Gives the tabs the pages' titles and keeps tabs and pages in step. */
    public void attachTabs(TabLayout tabLayout, ViewPager2 pager) {
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(TITLES[position])).attach();
    }
}
