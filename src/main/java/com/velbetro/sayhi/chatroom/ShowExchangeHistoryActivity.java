/*
 * Shows a paged list of past redemptions that grows as the user scrolls to its end. requestHistory
 * starts a background load when the list is empty or a reload is forced. The loading flag stops a
 * second request from starting while one runs. loadHistory fetches from an offset equal to the
 * current item count, appends the page on the UI thread and reports through the listener it is
 * given. Tapping a row opens a dialog about that record.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.chatroom.ExchangeHistoryRequest;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ListLayoutFactory;

import java.util.ArrayList;

import action.ActivityRunnable;
import callback.ResultCallback;
import common.utils.AppUtils;
import common.utils.NavigationUtils;
import common.customview.CustomAlertBuilder;
import job.BackgroundRunnable;
import model.ExchangeRecord;
import ui.DeviceInfo;
import ui.ViewHelper;

public class ShowExchangeHistoryActivity extends SwipeActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Package-private and assigned in onCreate; the scroll listener reads it for the item count.
     */
    HistoryAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;

    /**
     * loadHistory calls this on the UI thread with the new page, where the update runs at once.
     * Ids other than 0 are ignored.
     */
    private final ResultCallback updateListener = new ResultCallback() {
        @Override
        public final void onUpdate(int id, Object data) {
            if (id == 0) {
                runOnUiThread(new HistoryUpdateRunnable(0, ShowExchangeHistoryActivity.this) );
            }

        }
    };

    /**
     * Null until the first non-empty page arrives; the adapter counts null as zero items and reads
     * this list directly.
     */
    private ArrayList historyItems;
    /**
     * Set in requestHistory and cleared in loadHistory after a non-empty page is appended or an
     * error code comes back; an empty page leaves it set. While it is set, further requests
     * return early.
     */
    private boolean loading = false;

    @Override
    protected final void onCreate(Bundle extra) {
        super.onCreate(extra);
        AppUtils.setLightStatusBar(this, true);
        ViewHelper.applyContentView(this, R.layout.show_exchange_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.crystal);
        getSupportActionBar().setTitle(R.string.redeem_history);
        // This SwipeRefreshLayout serves as the loading indicator: requestHistory turns it on and
        // onRefresh turns it straight off.
        refreshLayout = findViewById(R.id.progressbar);
        refreshLayout.setOnRefreshListener(this);
        final RecyclerView recyclerView = findViewById(R.id.list);
        // Kept in a field so the scroll listener can ask for the last visible position.
        recyclerView.setLayoutManager(layoutManager = ListLayoutFactory.createLayoutManager(false));
        recyclerView.setAdapter(adapter = new HistoryAdapter(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int dy) {
                // load the next page once the last item is visible
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    // With no items laid out, findLastVisibleItemPosition gives -1 and the count
                    // minus one is also -1, so any scroll state change asks for more. Calls made
                    // while a load runs return early in requestHistory.
                    loadMore(ShowExchangeHistoryActivity.this, updateListener);
                }
            }
        });
        // historyItems is still null here, so this starts the first load even though forceReload
        // is false.
        requestHistory(false, updateListener);
    }

    // called from a background thread
    public static void loadHistory(ShowExchangeHistoryActivity activity, final ResultCallback listener) {
        try {
            // The offset is the number of items already held: with 20 shown the next request asks
            // from 20, and the first one asks from 0.
            final int offset = activity.historyItems == null ? 0 : activity.historyItems.size();
            ExchangeHistoryRequest request = new ExchangeHistoryRequest(offset);
            // A zero result with a null or empty page queues nothing, so the list is left
            // unchanged.
            if (request.getJSONResult() == 0) {
                ArrayList array = request.getResults();
                if (array != null && array.size() > 0) {
                    // The first page's list becomes historyItems itself, and later pages are
                    // appended to it, on the UI thread together with the notify.
                    activity.runOnUiThread(() -> {
                        if (activity.historyItems == null) activity.historyItems = array;
                        else {
                            activity.historyItems.addAll(array);
                        }
                        listener.onUpdate(0, null);
                        activity.loading = false;
                    });
                }
            } else {
                activity.loading = false;
            }
            // Posted on both result branches; since the append above was queued first from this
            // same thread, this runs after it.
            activity.runOnUiThread(new ActivityRunnable(activity, 8));
        } catch (Exception e) {
            // An exception skips both the loading reset and the runnable above, so loading stays
            // set and later requests return early.
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; it only defers to the superclass.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavigationUtils.finishWithTransition(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the indicator; any exception, such as one from a layout not yet assigned, is
     * swallowed.
     */
    public static void stopRefresh(ShowExchangeHistoryActivity activity) {
        try {
            activity.refreshLayout.setRefreshing(false);
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads historyItems of the enclosing activity directly rather than keeping its own copy.
     */
    final class HistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        final Activity activity;
        private final LayoutInflater inflater;

        public HistoryAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            this.setHasStableIds(true);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.show_exchange_history_item, parent, false);
            HistoryViewHolder h = new HistoryViewHolder(root);
            // The holder's fields are filled here, since its constructor only passes the root to
            // the superclass.
            h.image = root.findViewById(R.id.iv);
            h.itemTitle = root.findViewById(R.id.tv_item);
            h.email = root.findViewById(R.id.tv_email);
            h.time = root.findViewById(R.id.tv_time);
            h.status = root.findViewById(R.id.tv_status);
            h.crystals = root.findViewById(R.id.tv_crystals);
            h.orderId = root.findViewById(R.id.tv_order_id);
            DeviceInfo.styleListItem(root);

            // The row tag set in onBindViewHolder tells onClick which record was tapped.
            root.setOnClickListener(this);
            return h;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemCount() {
            return historyItems == null ? 0 : historyItems.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HistoryViewHolder vh = (HistoryViewHolder) holder;
            ExchangeRecord i = (ExchangeRecord) historyItems.get(position);
            vh.itemView.setTag(position);
            vh.email.setText(i.email);
            vh.itemTitle.setText(i.itemName);
            Glide.with(activity).load(i.imageUrl).into(vh.image);
            // The record's time goes to DateUtils as milliseconds since the epoch, formatted with
            // abbreviated names.
            vh.time.setText(DateUtils.formatDateTime(activity, i.time, DateUtils.FORMAT_ABBREV_ALL));
            // Status 2 shows the not-handled text; every other value, 0 or 1 alike, shows the
            // handled text.
            vh.status.setText(i.status == 2 ? activity.getString(R.string.show_exchange_not_handled) : activity.getString(R.string.show_exchange_handled));
            vh.crystals.setText(String.valueOf(i.crystals));
            vh.orderId.setText("ID:" + i.orderId);
        }

        @Override
        public void onClick(View v) {
            final ExchangeRecord i = (ExchangeRecord) historyItems.get((Integer) v.getTag());
            // The dialog's positive label is entry 3 of this array, so the array needs at least
            // four entries.
            final String[] messageArray = activity.getResources().getStringArray(R.array.message_text_long_click_plus);
            new CustomAlertBuilder(1, activity, false)
                    .setTitle(R.string.redeem)
                    .setMessage(i.itemName)
                    .setPositiveButton(messageArray[3], new RecordActionListener(this, i))
                    .setNegativeButton(R.string.cancel, new DialogCancelListener(0)).show();
        }
    }

    /**
     * Plain holder whose fields are left open for onCreateViewHolder to fill.
     */
    static final class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView itemTitle;
        TextView email;
        TextView time;
        TextView status;
        TextView crystals;
        TextView orderId;


        public HistoryViewHolder(View v) {
            super(v);
        }
    }


    /**
     * Returns at once while loading is set. Otherwise a missing list or a forced reload sets
     * loading, turns the indicator on and hands the work to the executor. A list already present
     * without force calls the listener with id 0 at once, with no request.
     */
    private void requestHistory(boolean forceReload, ResultCallback listener) {
        if (loading) return;
        if (historyItems == null || forceReload) {
            loading = true;
            refreshLayout.setRefreshing(true);
            AppConfig.executor.execute(new BackgroundRunnable(14,this,listener));
        } else {
            listener.onUpdate(0, null);
        }
    }

    /**
     * Always forces, so each call that gets past the loading check requests the page after the
     * items already held.
     */
    static void loadMore(ShowExchangeHistoryActivity activity, ResultCallback listener) {
        activity.requestHistory(true, listener);
    }

    @Override
    public final void onRefresh() {
        // A pull only clears the indicator; it does not reload.
        refreshLayout.setRefreshing(false);
    }
}
