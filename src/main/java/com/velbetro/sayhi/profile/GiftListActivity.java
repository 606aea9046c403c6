/*
 * Shows gifts in three swipeable tabs, each a GiftGridFragment whose category index 0, 1 or 2
 * selects the gift type "common", "cool" or "flashy". Each fragment takes its list from IMWrap's
 * cache. When nothing is cached, it asks IMWrap to fetch the list and shows an empty grid. Tapping
 * a gift either returns its name to the caller or sends it to the buddy from the intent, then
 * finishes with RESULT_OK. A receiver registered between onStart and onStop refreshes the visible
 * page on "chrl.gba" and reports errors on "chrl.aem".
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Gift;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.dialog.DialogFactory;
import common.customview.SlidingTabLayout;
import common.utils.Navigator;

import java.util.List;
import java.util.Locale;

public class GiftListActivity extends SwipeActionBarActivity  {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * One page of the pager. The inflated root is the grid itself, and the adapter is created only
     * when the gift list is already cached.
     */
    public static class GiftGridFragment extends Fragment implements AdapterView.OnItemClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                bundle) {
            final View root = inflater.inflate(R.layout.gift_list_fragment, container, false);
            gridView = (GridView) root;
            ThemeUtils.applySelectorTint(gridView);
            gridView.setOnItemClickListener(this);
            return root;
        }

        GridView gridView;

        /**
         * Binds gifts to grid cells. The item count is fixed when the adapter is built, so gifts
         * added to the list later are not shown. notifyDataSetChanged still redraws the existing
         * cells.
         */
        public class GiftAdapter extends BaseAdapter {

            private final LayoutInflater inflater;
            private final int count;
            private final List<Gift> gifts;
            private Context activity;

            public GiftAdapter(Activity activity, List<Gift> list) {
                this.activity = activity;
                this.inflater = activity.getLayoutInflater();
                this.gifts = list;
                this.count = list.size();
            }
            public Gift getGift(int pos) {
                return this.gifts.get(pos);
            }
            @Override
            public int getCount() {
                return this.count;
            }

            @Override
            public Object getItem(int position) {
                return this.gifts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final ViewGroup layout;
                // Reuses a recycled cell when one is given, so every cell must be fully bound
                // again below.
                if (convertView == null) {
                    layout = (ViewGroup) inflater.inflate(R.layout.sub_gift_view, parent, false);
                } else {
                    layout = (ViewGroup) convertView;
                }
                final Gift gift = gifts.get(position);

                // Sets the cell background from the gift's image file, then the caption with the
                // gift's count formatted through R.string.price.
                gift.applyBackgroundFromFile(activity, layout);

                ((TextView) layout.findViewById(android.R.id.text1)).setText(
                        String.valueOf(getString(R.string.price, gift.getCount())));

                return layout;
            }
        }

        GiftAdapter adapter;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Bundle bundle = getArguments();
            // A missing category defaults to 0. An index outside 0 to 2 leaves the type empty, and
            // the empty type is still passed to IMWrap.
            int category = bundle.getInt("chrl.dt", 0);
            final FragmentActivity activity = getActivity();
            String type = "";
            switch (category) {
                case 0 : {
                   type = "common";
                   break;
                }
                case 1 : {
                    type = "cool";
                    break;
                }
                case 2: {
                    type = "flashy";
                    break;
                }
            }
            final List<Gift> list = IMWrap.getInstance().getGiftList(type);
            // A null list means nothing is cached. A fetch starts with a GiftListCallback that
            // holds this fragment and the type, and the grid stays empty with adapter left null.
            if (list == null) {
                IMWrap.getInstance().retrieveGiftList(activity, type, new GiftListCallback(this, type));
                gridView.setAdapter(null);
            } else {
                adapter = new GiftAdapter(getActivity(), list);
                gridView.setAdapter(adapter);
            }


        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Clicks come only from cells of a set adapter, so adapter is non-null here.
            Gift gift = adapter.getGift(position);
            Intent intent = new Intent();
            final GiftListActivity activity = ((GiftListActivity)getActivity());

            // In return mode the gift name goes back under "chrl.dt2" and nothing is sent.
            // Otherwise the gift is sent at once, with 0 as the third argument. Either way the
            // buddy is returned under "chrl.dt" and the activity finishes.
            if (activity.returnResult) {
                intent.putExtra("chrl.dt2", gift.getName());
            } else {
                IMWrap.getInstance().sendGift(activity.buddy.getId(), gift.getName(), 0);
            }
            intent.putExtra("chrl.dt", (Parcelable) activity.buddy);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private    ViewPager viewPager;
    private     SlidingTabLayout tabLayout;
    private  GiftPagerAdapter pagerAdapter;

    public class GiftPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final GiftListActivity owner;

        /**
         * The pager calls setPrimaryItem with the page being shown. Caching that page lets the
         * receiver reach its adapter. Until the first call the cached fragment is null.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (currentFragment != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        private Fragment currentFragment;

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public GiftPagerAdapter(GiftListActivity activity) {
            super(activity.getSupportFragmentManager());
            owner = activity;
        }

        /**
         * FragmentPagerAdapter calls this only for pages not yet held by the FragmentManager. The
         * page index becomes the fragment's category argument.
         */
        @Override
        public Fragment getItem(int i) {
            final Fragment f = new GiftGridFragment();
            final Bundle args = new Bundle();
            args.putInt("chrl.dt", i);
            f.setArguments(args);
            return f;
        }

        @Override
        public int getCount() {
            // Three pages, matching the three categories the fragment maps to gift types.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Titles are uppercased with the device's default locale.
            final Locale l = Locale.getDefault();
            switch (i) {
                case 0:
                    return owner.getString(R.string.gift_common).toUpperCase(l);
                case 1:
                    return owner.getString(R.string.gift_cool).toUpperCase(l);
                case 2:
                    return owner.getString(R.string.gift_splashy).toUpperCase(l);
                case 3:
                    return owner.getString(R.string.gift_precious).toUpperCase(l);
                default:
                    return "3D";

            }
        }
    }

    Buddy buddy;
    boolean returnResult = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.inflateThemedLayout(this, R.layout.gift_list);
        Intent intent = getIntent();
        // The buddy from "chrl.dt" is returned unchanged in the result. "chrl.dt2" turns on return
        // mode and defaults to false.
        buddy = intent.getParcelableExtra("chrl.dt");
        returnResult = intent.getBooleanExtra("chrl.dt2", false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new GiftPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabLayoutResId(R.layout.fragment_main_tab_view);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Navigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On "chrl.gba" only the page currently shown is refreshed. A null current fragment throws,
     * and the exception is only logged. On "chrl.aem", code 120 opens the not-enough-points
     * dialog, and any other code is shown from the intent.
     */
    private final BroadcastReceiver giftReceiver = new BroadcastReceiver (){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final Activity activity = GiftListActivity.this;
                final String action = intent.getAction();
                if (action.equals("chrl.gba")) {

                    GiftGridFragment fragment =
                            (GiftGridFragment)pagerAdapter.getCurrentFragment();
                    GiftGridFragment.GiftAdapter fragment1 = fragment.adapter;
                    if (fragment1 != null) {
                        fragment1.notifyDataSetChanged();
                    }
                } else if (action.equals("chrl.aem")) {

                    final int err = intent.getIntExtra("chrl.dt", -1);

                    if (err == 120) {
                        DialogFactory.showNotEnoughPointsDialog(activity);

                    } else {
                        ViewHelper.showErrorFromIntent(activity, intent);

                    }
                }

            } catch (Exception e) {
                Log.e("GiftActivity", "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };

    /**
     * Built by the instance initializer, before the constructor body, listening for the error and
     * gift broadcasts.
     */
    private final IntentFilter intentFilter;
    {
        final IntentFilter filter = new IntentFilter("chrl.aem");
        filter.addAction("chrl.gba");
        intentFilter = filter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on start and unregistered on stop, so broadcasts arrive only while the screen
        // is started.
        registerReceiver(giftReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(giftReceiver);
    }
}
