/*
 * Shows a list screen for one buddy. The activity reads a Buddy parcelable from its launching
 * intent, titles the action bar with the buddy's name, and hosts a ShowListFragment whose
 * arguments carry a fixed int value and the buddy's uid. Layout, insets and status-bar styling are
 * applied before the fragment is attached, and the Up button closes the activity.
 */
package com.velbetro.sayhi.chatroom;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.AppUtils;
import common.utils.NavigationUtils;
import ui.DeviceInfo;
import ui.ViewHelper;

public class ShowListActivity extends SwipeActionBarActivity {

    /**
     * Static and reassigned on every onCreate, so it holds the manager of the most recently
     * created instance and can be reached without a reference to the activity.
     */
    public static FragmentManager fragmentManager;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, true);
        final View rootView = ViewHelper.inflateContent(this, R.layout.show_list, true, false);
        ViewHelper.applyInsets(findViewById(R.id.layout_tot));
        // With a custom theme, the light status bar set above is undone, translucency is cleared
        // and the root takes the theme background, so this block must run after the earlier
        // setLightStatusBar call.
        if (DeviceInfo.hasCustomTheme()) {
            AppUtils.setLightStatusBar(this, false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rootView.setBackgroundColor(ViewHelper.getThemeBackgroundColor(this));
        }
        fragmentManager = getSupportFragmentManager();
        // Precondition: the launching intent carries a Buddy under this key; the next lines call
        // it directly.
        final Buddy buddy = (Buddy) getIntent().getParcelableExtra("chrl.dt");
        final String name = buddy.getName(this);
        getSupportActionBar().setTitle(name);
        final String uid = buddy.getUid();
        final Fragment fragment = new ShowListFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("chrl.dt", 6);
        bundle.putString("chrl.dt2", uid);
        fragment.setArguments(bundle);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Uses replace rather than add, so the fragment takes the place of whatever occupies
        // layout_tot, the same container that received insets above.
        transaction.replace(R.id.layout_tot, fragment, null);
        transaction.commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            NavigationUtils.finishActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
