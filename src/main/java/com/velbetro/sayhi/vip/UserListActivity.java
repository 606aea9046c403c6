/*
 * Shows a titled list of buddies: the buddy ids and the title arrive as intent extras, each row
 * loads its buddy data when bound, and tapping a row opens that buddy's profile. onCreate builds
 * the RecyclerView and a BuddyAdapter, and the adapter reads the activity's buddyIds list directly
 * instead of keeping its own copy. A receiver that is registered from onStart to onStop refreshes
 * every row when the buddy update broadcast arrives, so the rows are redrawn after buddy data
 * changes.
 */
package com.velbetro.sayhi.vip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.IMWrap;

import common.utils.ForwardUtils;
import common.utils.NavigationUtils;
import common.utils.AppUtils;

import app.ui.widget.ChatItemHolder;

import helper.DeviceInfo;

import java.util.ArrayList;

import com.velbetro.sayhi.chatview.ViewHelper;

import dialog.PromotionDialog;

public class UserListActivity extends SwipeActionBarActivity {

    private BuddyAdapter adapter;
    /**
     * Buddy id strings from the "chrl.dt2" extra. Adapter positions index straight into this list.
     * It must be non-null once the adapter is attached, because getItemCount calls size() on it.
     */
    private ArrayList buddyIds;

    /**
     * Static, so the count carries across instances of this activity within the process.
     */
    private static int launchCount;
    /**
     * Built once in the constructor and reused by every onStart registration.
     */
    private final IntentFilter intentFilter = new IntentFilter();

    public UserListActivity(){
        super();
        intentFilter.addAction("bdy.s.up");
    }
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTranslucentStatus(this, true);
        com.melrabex.chatroulette.plugin.ThemeUtils.inflateThemedLayout(this, R.layout.user_list, true);

        buddyIds = getIntent().getStringArrayListExtra("chrl.dt2");
        final String cate= getIntent().getStringExtra("chrl.dt3");
        setTitle(cate);
        getSupportActionBar().setTitle(cate);

        final RecyclerView rv= findViewById(android.R.id.list);
        helper.ViewHelper.applyTheme(rv);

        final View empView = findViewById(android.R.id.empty);
        helper.ViewHelper.applyTheme(empView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(helper.ViewHelper.createItemDecoration(this));
        adapter = new BuddyAdapter(this, empView);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new ScrollListener());

        // show the promotion on every third opening
        if (launchCount++ % 3 == 0) {
            // The test uses the value before the increment, so launchCount 0, 3 and 6 pass. The
            // 1st, 4th and 7th openings show the dialog, and the others skip it.
            new PromotionDialog(this).show();
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without adding any items here.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Consumes the up-arrow press. Any other item goes to the superclass.
                NavigationUtils.navigateUp(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the list refreshes only while the screen
        // is started. These two calls must stay paired, because unregistering a receiver that is
        // not registered throws.
        androidx.core.content.ContextCompat.registerReceiver(this, updateReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(updateReceiver);
    }


    private final BroadcastReceiver updateReceiver = new BroadcastReceiver(){
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            try{
                final String action = intent.getAction();
                // Other actions are ignored, and any exception here, including one from a null
                // action, is swallowed.
                if(action.equals("bdy.s.up")){
                    // Rebinds every row, which reads each buddy from IMWrap again and so picks up
                    // newly stored data.
                    adapter.notifyDataSetChanged();
                }

            }catch(Exception ignored){}

        }
    };

    final static class BuddyViewHolder extends RecyclerView.ViewHolder{
        /**
         * Null for footer holders built from headerView; onBindViewHolder returns early for these.
         */
        public final ChatItemHolder binding;

        public BuddyViewHolder(final View view, final ChatItemHolder bivb){
            super(view);
            binding=bivb;
        }
    }

    /**
     * Adapter over the outer activity's buddyIds. Because it keeps no copy, changes to that list
     * appear only after a notify call.
     */
    final class BuddyAdapter extends RecyclerView.Adapter<BuddyViewHolder>{
        private final LayoutInflater inflater;
        private final Activity activity;
        private final View emptyView;
        /**
         * Set to false in the only constructor, and headerView is set to null there. The footer
         * branches in getItemViewType and onCreateViewHolder therefore never run.
         */
        private final boolean hasFooter;
        /**
         * A single timestamp passed to every bindBuddyItem call, so all rows share one reference
         * time.
         */
        private final long createdTime = System.currentTimeMillis();
        private final View headerView;
        private final BuddyLoadListener actionListener = new BuddyLoadListener(this);
        public BuddyAdapter(
                final Activity act,
                final View empty
        ){
            super();
            activity = act;
            inflater = act.getLayoutInflater();
            emptyView = empty;
            headerView = null;
            hasFooter = false;
            setHasStableIds(true);

        }

        @Override
        public final int getItemCount(){
            // Also shows or hides the empty view as a side effect each time RecyclerView asks for
            // the count. For example, 0 ids shows it and 3 ids hide it.
            int count = buddyIds.size();
            count = (hasFooter? (count + 1) : count);

            if(emptyView != null){
                emptyView.setVisibility(count==0? View.VISIBLE : View.GONE);
            }
            return count;

        }
        @Override
        public final long getItemId(final int position){
            // The position itself is the stable id, so an id follows the slot rather than the
            // buddy shown in it.
            return position;
        }
        @Override
        public final int getItemViewType(final int position){

            // For example, with 5 ids and a footer the count is 6, so position 5 is type 1.
            if(hasFooter && position == (getItemCount() - 1)){
                return 1;
            }
            return 0;
        }
        @Override
        public final void onBindViewHolder(
                final BuddyViewHolder vh,
                final int position)
        {
            if (vh.binding == null) {
                return;
            }
            final String id = (String) buddyIds.get(position);
            final Buddy buddy = IMWrap.getBuddy(activity, id);
            // A buddy that is missing or needs an update triggers a fetch, and the row is left
            // unbound until a later rebind.
            if (buddy == null || buddy.needsUpdate()) {
                IMWrap.getInstance().fetchAndStoreBuddy(activity, id, actionListener);

            } else {
                ViewHelper.bindBuddyItem(activity, buddy, vh.binding, createdTime, 2);
            }
        }
        @Override
        public final BuddyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType){

            if(viewType == 1){
                return new BuddyViewHolder(headerView, null);
            }
            else{
                final View rootView = inflater.inflate(R.layout.sub_select_child_new, parent, false);
                final ChatItemHolder bivb = ViewHelper.createViewHolder(activity, (ViewGroup) rootView, false);

                final BuddyViewHolder vh = new BuddyViewHolder(rootView, bivb);
                rootView.setBackgroundResource(R.drawable.bkg_lv_selected);

                DeviceInfo.applyItemStyle(rootView);

                // The position is looked up at click time because one holder is reused for
                // different rows.
                vh.itemView.setOnClickListener(view -> openBuddy(this, vh));


                return vh;
            }

        }

        public static void openBuddy(BuddyAdapter ba, BuddyViewHolder holder) {
            // NO_POSITION occurs while the item is being removed or a layout update is pending;
            // such clicks are dropped.
            final int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                final UserListActivity aa = ba.getOuter();
                final String uid = (String) aa.buddyIds.get(pos);
                // If the buddy has not been fetched yet this can be null, and it is passed to
                // showProfile unchanged.
                final Buddy buddy = IMWrap.getBuddy(ba.activity, uid);
                ForwardUtils.showProfile(aa, buddy, 0);
            }
        }

        /**
         * Lets the static openBuddy reach the enclosing activity's buddyIds.
         */
        private UserListActivity getOuter() {
            return UserListActivity.this;
        }
    }
}
