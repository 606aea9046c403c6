/*
 * Shows the user's crystal balance with a list of items that can be bought with crystals, and
 * starts a redemption when an item is tapped. The item list lives in a static field shared by all
 * instances. It is fetched on a background executor only while it is empty, then filled on the UI
 * thread. A tap reads the balance from ShowWrap, which returns it at once or hands it later to a
 * callback, and redeemItem then checks the cost and opens an email dialog. showRedeemResult
 * reports the server status and reloads the balance when the caller is this activity.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.ListRequest;
import com.melrabex.chatroulette.request.chatroom.ExchangeItemsRequest;
import com.ui.ItemCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.DismissClickListener;
import com.velbetro.sayhi.ActivityHelper;

import java.util.ArrayList;

import org.json.JSONObject;

import common.utils.AppUtils;
import common.utils.NavigationUtils;
import dialog.InputDialogBuilder;
import model.ExchangeItem;
import ui.DeviceInfo;
import ui.ViewHelper;

public class ShowExchangeActivity extends SwipeActionBarActivity implements View.OnClickListener {


    public static final int REDEEM_REQUEST_CODE = 0;

    private TextView crystalsText;

    private TextView redeemedText;

    /**
     * Static, so it outlives any one activity: once filled, later adapters skip the fetch and
     * reuse it. It is only written on the UI thread, in fetchItems.
     */
    private static final ArrayList<ExchangeItem> exchangeItems = new ArrayList<>();

    /**
     * Status 1 and status 2 each show their own toast, and any other value shows none; the balance
     * is reloaded afterwards only when the caller is this activity. A missing or non-integer "st"
     * throws and the exception is swallowed, so nothing is shown or reloaded.
     */
    public static void showRedeemResult(Activity activity, JSONObject jo) {
        try {
            final int status = jo.getInt("st");
            if (status == 1) {
                AppUtils.showToast(R.string.show_redeem_succeed_time, activity);
            } else if (status == 2) {
                AppUtils.showToast(R.string.show_apply_request_sent, activity);
            }
            if (activity instanceof ShowExchangeActivity) {
                ((ShowExchangeActivity) activity).loadCrystals();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The result must be a long array: index 0 fills the crystal count and index 1 the earned
     * count. For {120, 40}, 120 is wrapped in five big tags and 40 in three. A wrong type leaves
     * both texts as they were, and a short array fails at the first missing index; the exception
     * is swallowed.
     */
    public static void showCrystals(ShowExchangeActivity activity, Object result) {
        try {
            final long[] res = (long[]) result;
            activity.crystalsText.setText(
                    Html.fromHtml(
                            activity.getString(R.string.show_crystals_count, "<big><big><big><big><big>" + res[0] + "</big></big></big></big></big>")
                    )
            );
            activity.redeemedText.setText(
                    Html.fromHtml(
                            activity.getString(R.string.show_crystals_earned_count, "<big><big><big>" + res[1] + "</big></big></big>")
                    )
            );
        } catch (Exception ignore) {
        }
    }

    /**
     * A non-null array is shown at once, in the same format as showCrystals; on null nothing
     * changes here and the result is left to the CrystalsCallback. Both text fields must already
     * be assigned, which onCreate does before its call.
     */
    private void loadCrystals() {
        final long[] res = ShowWrap.getInstance(this).retrieveCrystals(this, new CrystalsCallback(this,0));
        if (res != null) {
            crystalsText.setText(
                    Html.fromHtml(
                            getString(R.string.show_crystals_count, "<big><big><big><big><big>" + res[0] + "</big></big></big></big></big>")
                    )
            );
            redeemedText.setText(
                    Html.fromHtml(
                            getString(R.string.show_crystals_earned_count, "<big><big><big>" + res[1] + "</big></big></big>")
                    )
            );
        }
    }


    /**
     * The constructor starts the fetch only when the shared list is empty, the network is
     * available and the connection is up. When items are already there it does nothing. On a
     * failed check it toasts the reason and the list stays empty.
     */
    final class ExchangeAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private final LayoutInflater inflater;

        public ExchangeAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            setHasStableIds(true);
            final int size = exchangeItems.size();
            if (size > 0) return;

            if (!AppUtils.isNetworkAvailable(this.activity)) {
                AppUtils.showToast(R.string.error_network_not_available, this.activity);
                return;
            }

            if (!ConnectionState.isConnected()) {
                AppUtils.showToast(R.string.error_not_connected, this.activity);
                return;
            }
            // The request runs on AppConfig.executor, off the UI thread.
            AppConfig.executor.execute(new AdapterLoadRunnable(this, 0));

        }

        @Override
        public final int getItemCount() {
            return exchangeItems.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.show_sub_exchange_item, parent, false);
            ExchangeViewHolder holder = new ExchangeViewHolder(root);
            // Every row shares the activity as its click listener; onClick finds the item through
            // the position tag set in onBindViewHolder.
            root.setOnClickListener(ShowExchangeActivity.this);
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ExchangeViewHolder h = (ExchangeViewHolder) holder;
            // Reset on each bind, because a recycled view moves to a new position.
            h.itemView.setTag(position);
            final ExchangeItem item = exchangeItems.get(position);
            ExchangeViewHolder.getTitleView(h).setText(item.getTitle());
            ImageView iv = ExchangeViewHolder.getIconView(h);
            Activity activity = this.activity;
            Glide.with(activity).load(item.imageUrl).into(iv);
            ExchangeViewHolder.getCrystalsView(h).setText(String.valueOf(item.getCost()));
            item.showFlags(activity, ExchangeViewHolder.getFlagLayout(h));
        }

        @Override
        public final long getItemId(int position) {
            // Position doubles as the id; the list is filled once, while empty, and is not
            // reordered here.
            return position;
        }


        /**
         * Runs on the executor thread. Items are appended only for result 0, on the UI thread
         * together with the notify, and only while the shared list is still empty, so a second
         * fetch that ends later adds nothing. An exception leaves the list as it was.
         */
        public static void fetchItems(ExchangeAdapter adapter) {
            try {
                ListRequest<ExchangeItem> request = new ExchangeItemsRequest();
                // A non-zero result adds nothing, so the list stays empty and the next adapter
                // that is built will try again.
                if (request.getJSONResult() == 0) {
                    final ArrayList<ExchangeItem> items = request.getResults();
                    adapter.activity.runOnUiThread(() -> {
                        if (exchangeItems.isEmpty()) exchangeItems.addAll(items);
                        adapter.notifyDataSetChanged();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The history button shares this listener and carries no position tag, so it is checked
        // before the tag is read.
        if (v.getId() == R.id.bt_exchange_history) {
            startActivity(new Intent(this, ShowExchangeHistoryActivity.class));
            AppUtils.applyOpenTransition(this);
            return;
        }
        final ExchangeItem item = exchangeItems.get((Integer) v.getTag());
        ShowWrap wrap = ShowWrap.getInstance(this);
        // A cached balance lets the redemption run now; on null a wait dialog is shown, and the
        // ItemCallback, which holds the item, takes the later result.
        final long[] crystals = wrap.retrieveCrystals(this, new ItemCallback(1, this, item));
        if (crystals != null) {
            redeemItem(this, crystals, item);
        } else {
            ActivityHelper.showWaitDialog(this, R.string.please_wait, new WaitDialogCallback());
        }
    }

    /**
     * Only crystals[0], the current balance, is used. With 50 crystals and a cost of 80 it toasts
     * the required 80 and stops; with 80 or more it opens the email dialog, since an equal balance
     * passes.
     */
    public static void redeemItem(Activity activity, long[] crystals, final ExchangeItem item) {
        final long have = crystals[0];
        int required = item.getCost();
        if (have < required) {
            AppUtils.showToastText(activity, activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(required)));
            return;
        }

        final InputDialogBuilder dialog = new InputDialogBuilder(activity, activity.getString(R.string.email));
        dialog.setTitle(R.string.show_redeem_email_title);
        // The balance read above is handed to the confirm listener along with the dialog and the
        // item.
        dialog.setPositiveButton(R.string.ok, new RedeemConfirmListener(dialog, activity, item, have)).
                setNegativeButton(R.string.cancel, new DismissClickListener(1));
        dialog.show();
        IMWrap.getInstance();
        // The account request starts after the dialog is shown, and its InputDialogCallback keeps
        // a reference to that dialog.
        IMWrap.requestAccountInfo(1, activity,
                new InputDialogCallback(1, dialog, activity));
    }

    @Override
    protected final void onCreate(Bundle extra) {
        super.onCreate(extra);
        AppUtils.setLightStatusBar(this, true);
        ViewHelper.applyContentView(this, R.layout.show_exchange);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.redeem);
        getSupportActionBar().setIcon(R.drawable.crystal);
        final RecyclerView rv = findViewById(R.id.list);
        rv.setLayoutManager(ListLayoutFactory.createLayoutManager(false));
        // Creating the adapter may start the item fetch, so loading can begin here.
        rv.setAdapter(new ExchangeAdapter(this));
        final Button historyBt = findViewById(R.id.bt_exchange_history);
        DeviceInfo.styleButton(historyBt);
        historyBt.setOnClickListener(this);
        ListLayoutFactory.tintButton(this, historyBt, true);

        // Assigned before loadCrystals, which writes into both texts when a balance is cached.
        crystalsText = findViewById(R.id.tv_crystals);
        redeemedText = findViewById(R.id.tv_crystals_redeemed);
        loadCrystals();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_exchange, menu);
        ViewHelper.tintMenuIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes through NavigationUtils instead of the default handling.
                NavigationUtils.finishWithTransition(this);
                return true;
            case R.id.action_help: {
                String tag = ActivityHelper.TAG;
                startActivity(new Intent(this, ShowTutorialActivity.class));
                AppUtils.applyOpenTransition(this);
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the four child views once per row and exposes them through static getters used by the
     * adapter's bind.
     */
    private static final class ExchangeViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView iconView;
        private final TextView crystalsView;
        private final ViewGroup flagLayout;

        public ExchangeViewHolder(View root) {
            super(root);
            titleView = root.findViewById(R.id.tv_item);
            iconView = root.findViewById(R.id.iv);
            crystalsView = root.findViewById(R.id.tv_crystals);
            flagLayout = root.findViewById(R.id.layout_flag);
            DeviceInfo.styleListItem(root);
        }

        static ViewGroup getFlagLayout(ExchangeViewHolder b) {
            return b.flagLayout;
        }

        static ImageView getIconView(ExchangeViewHolder b) {
            return b.iconView;
        }

        static TextView getTitleView(ExchangeViewHolder b) {
            return b.titleView;
        }

        static TextView getCrystalsView(ExchangeViewHolder b) {
            return b.crystalsView;
        }
    }
}
