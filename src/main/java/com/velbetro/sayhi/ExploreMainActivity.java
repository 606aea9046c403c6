/*
 * Shows the explore screen by placing a new ExploreFragment in the layout_tot container, and
 * publishes this activity's fragment manager through a static field that other code can reach. The
 * home button navigates up. A result of 999 from request 1514 is passed back to this activity's
 * caller before it finishes.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrabex.chatroulette.ui.LayoutHelper;
import com.velbetro.sayhi.fragment.ExploreFragment;

import common.utils.NavigationUtils;

public class ExploreMainActivity extends SwipeActionBarActivity {

    /**
     * Static and reassigned on every onCreate, so it holds the value from the most recently
     * created instance until that instance is destroyed.
     */
    public static FragmentManager fragmentManager = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutHelper.setContentView(this, R.layout.explore_main);


        fragmentManager = getSupportFragmentManager();

        ExploreFragment mainfragment = new ExploreFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replace, not add, so a fragment restored into the container on re-creation is swapped
        // for the new one instead of stacked under it.
        ft.replace(R.id.layout_tot, mainfragment);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        // Cleared only while the field still holds this instance's manager, so a newer instance's
        // value survives this one's destruction.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavigationUtils.navigateUp(this);
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // For request 1514, any result code other than 999 is dropped without reaching the
        // superclass.
        if (requestCode == 1514) {
            if (resultCode == 999) {
                setResult(999);
                finish();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
