/*
 * Shows a paged list of tip entries for one show item, chosen by the thumb key in the launching
 * intent, and lets the user open a tipper's profile or send a tip. The entries live in the shared
 * ShowWrap.SHOW_TIP_MAP, which the adapter reads directly on every count, bind and click. Fetches
 * go through showRetrieveTipList with an offset, and their outcome comes back through
 * refreshCallback, which posts a RefreshTask. The static refresh clears the cached list and
 * fetches again from offset zero.
 */
package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.ServiceStub;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.ForwardUtils;
import common.utils.NavigationUtils;

import g5.BuddyItemView;
import callback.ResultCallback;

import i5.DeviceInfo;
import i5.ViewHelper;

import jf.BuddyItemBinder;
import jf.BuddyItemFactory;

import model.ShowItem;
import model.ShowTipEntry;

import sf.BuddyViewHolder;

public class ShowTipListActivity extends SwipeActionBarActivity
        implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;
    TipAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Captured once in onCreate and passed to every row bind, so all rows share the same reference
     * time.
     */
    private long openTime;
    /**
     * Key into SHOW_TIP_MAP and argument to every fetch and the tip dialog; it is null until
     * onCreate reads the "chrl.dt" extra.
     */
    private String thumbKey;
    private ActivityHelper.DialogHelper dialogHelper;

    /**
     * Only status 0 leads to a list refresh, and any other status is ignored; runOnUiThread keeps
     * the view work on the main thread whichever thread reports.
     */
    private final ResultCallback refreshCallback = new ResultCallback() {
        @Override
        public final void onUpdate(int status, Object object) {
            if (status == 0) {
                runOnUiThread(new RefreshTask(1, ShowTipListActivity.this));
            }
        }
    };

    /**
     * Passed when a row's buddy is not known locally, so a successful buddy request posts a
     * PointsRefreshTask.
     */
    private final ResultCallback pointsCallback = new ResultCallback() {
        @Override
        public final void onUpdate(int status, Object object) {
            if (status == 0) {
                runOnUiThread(new PointsRefreshTask(ShowTipListActivity.this, 0));
            }
        }
    };

    /**
     * Always marks the result RESULT_OK, but clears and refetches only when the key is already
     * cached. Notifying right after clearing lets the list show empty until the offset-0 fetch
     * reports back. Any exception is printed and swallowed.
     */
    public static void refresh(ShowTipListActivity activity) {
        try {
            activity.setResult(Activity.RESULT_OK);
            if (ShowWrap.SHOW_TIP_MAP.containsKey(activity.thumbKey)) {
                ShowWrap.SHOW_TIP_MAP.get(activity.thumbKey).clear();
                activity.adapter.notifyDataSetChanged();
                ShowWrap.getInstance(activity).showRetrieveTipList(activity, activity.thumbKey,
                        0, activity.refreshCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // When needsSignIn returns true, the method returns without opening the tip dialog.
        if (view.getId() == R.id.bt_tip) {
            // show tip dialog
            if (ChatActivity.needsSignIn(this, dialogHelper, null)) {
                return;
            }
            ShowWrap.getInstance(this).showTipDialog(this, thumbKey,
                    new TipDialogClickListener(this, 1));
        }
    }

    /**
     * One instance serves as the click listener for every row it creates.
     */
    final class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {
        private final Activity activity;
        private final LayoutInflater inflater;

        public TipAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            // Ids are the positions themselves, so an item's id changes when the list is cleared
            // or reordered.
            setHasStableIds(true);
        }

        @Override
        public final int getItemCount() {
            // Zero when the key has no entry, which also covers the null key before onCreate reads
            // it; bind and click rely on this to find the key present.
            return ShowWrap.SHOW_TIP_MAP.containsKey(thumbKey) ? ShowWrap.SHOW_TIP_MAP.get(thumbKey).size() : 0;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ShowTipEntry item = ShowWrap.SHOW_TIP_MAP.get(thumbKey).get(position);
            Buddy buddyByName = IMWrap.getBuddy(activity, item.userId);
            BuddyItemView v = (BuddyItemView) ((BuddyViewHolder) holder).buddyView;
            // An unknown user gets a placeholder Buddy named from the tip entry, and its full data
            // is requested so a later refresh can redraw the row.
            if (buddyByName != null) {
                BuddyItemBinder.bind(activity, buddyByName, v, openTime, 2);
            } else {
                buddyByName = new Buddy(item.userId, "", 1);
                buddyByName.setName(item.name);
                BuddyItemBinder.bind(activity, buddyByName, v, openTime, 2);
                IMWrap.getInstance().requestBuddy(activity, item.userId, pointsCallback);
            }
            // The tip count comes from the entry's points, not from the buddy.
            v.tipCountView.setText(String.valueOf(item.points));
        }

        @Override
        public void onClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            // -1 is RecyclerView.NO_POSITION, returned for a view that is no longer bound to an
            // item.
            if (position == -1) {
                return;
            }
            ShowTipEntry item = ShowWrap.SHOW_TIP_MAP.get(thumbKey).get(position);
            ForwardUtils.openProfile(activity, item.userId);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View itemView = inflater.inflate(R.layout.sub_select_child_new, parent, false);
            BuddyViewHolder holder = new BuddyViewHolder(itemView);
            holder.buddyView = BuddyItemFactory.create(activity, (ViewGroup) itemView, true);
            itemView.setBackgroundResource(R.drawable.bkg_lv_selected);
            DeviceInfo.prepareListItem(itemView);
            itemView.setOnClickListener(this);
            return holder;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.setupContentView(this, R.layout.show_tip_list);
        openTime = System.currentTimeMillis();
        // set points now
        final TextView tv = findViewById(R.id.tv_points);
        final IMWrap account = IMWrap.getInstance();
        // The point total from ServiceStub.points is wrapped in three big tags and rendered as
        // HTML inside the formatted string.
        tv.setText(Html.fromHtml(
                getString(R.string.you_have_points_now,
                        "<big><big><big>" + ServiceStub.points + "</big></big></big>")));

        RecyclerView list = findViewById(R.id.list);
        layoutManager = ListLayoutFactory.newLayoutManager(false);
        list.setLayoutManager(layoutManager);
        // Requests the next page once the last item is visible, using the cached size as the
        // offset. For example, with 20 entries and position 19 visible, 19 >= 19, so a fetch
        // starts at offset 20. The key check stops paging before the first load has cached
        // anything.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load the next page once the last item is reached
                if (layoutManager.findLastVisibleItemPosition() >= (adapter.getItemCount() - 1)) {
                    if (!ShowWrap.SHOW_TIP_MAP.containsKey(thumbKey)) return;
                    ShowWrap.getInstance(ShowTipListActivity.this).showRetrieveTipList(
                            ShowTipListActivity.this, thumbKey,
                            ShowWrap.SHOW_TIP_MAP.get(thumbKey).size(), refreshCallback);
                }
            }
        });
        list.addItemDecoration(new decoration.ListItemDecoration(this));
        recyclerView = list;

        // The adapter is attached before thumbKey is set, so its first count sees a null key and
        // returns zero.
        list.setAdapter(adapter = new TipAdapter(this));

        thumbKey = getIntent().getStringExtra("chrl.dt");

        // A list already cached for this key is reused; a fetch starts only when the key is
        // missing.
        if (!ShowWrap.SHOW_TIP_MAP.containsKey(thumbKey)) {
            ShowWrap.getInstance(this).showRetrieveTipList(this, thumbKey, 0, refreshCallback);
        }

        final View tipButton = findViewById(R.id.bt_tip);
        ShowItem si = ShowWrap.getInstance(this).getShowItemByThumbKey(thumbKey);
        // The tip button is hidden when no show item matches the key or tips are disabled for it.
        if ((si == null) || si.tipDisabled) {
            tipButton.setVisibility(View.GONE);
        } else {
            DeviceInfo.prepareButton(tipButton);
            tipButton.setOnClickListener(this);
            ListLayoutFactory.styleButton(this, tipButton, true);
        }

        // Created last, and released in onDestroy only if onCreate got this far.
        dialogHelper = new ActivityHelper.DialogHelper(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (dialogHelper != null) {
            dialogHelper.release();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes back through NavigationUtils rather than the superclass
                // handler.
                NavigationUtils.goBack(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
