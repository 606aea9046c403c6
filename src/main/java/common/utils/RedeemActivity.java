/*
 * Shows a list of redeemable rewards, fetched in the background, with a click flow that depends on
 * each reward's status. onCreate sets the layout and then builds RewardsAdapter, whose constructor
 * calls loadRewardsIfNeeded. That method sets loading and runs fetchRedeemList on
 * ServiceStub.executor. fetchRedeemList blocks on the request, turns the response into RedeemItem
 * objects according to the result code, and posts one of the show* methods to the UI thread, which
 * sets the tv_msg text and fills rewards. Row clicks reach onClick through the position stored in
 * each row's tag, and the item's status picks a message, a browser chooser or a confirmation
 * dialog.
 */
package common.utils;

import com.velbetro.sayhi.ServiceStub;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.ImageUrls;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.R;
import colors.ColorUtils;
import common.customview.CustomAlertBuilder;
import listeners.DialogDismissListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemActivity extends SwipeActionBarActivity implements View.OnClickListener {

    /**
     * Same value as RedeemItem.STATUS_LOCKED, so the check in onClick catches locked items.
     */
    public static final int STATUS_NONE = 0;

    /**
     * String read from the "chrl.dt" extra, then passed on to the history screen and used to pick
     * the chat colour.
     */
    private String requestData;
    private RewardsAdapter adapter;
    /**
     * True from the moment loadRewardsIfNeeded schedules a fetch until fetchRedeemList ends,
     * either normally or by exception, so a second fetch cannot start meanwhile.
     */
    private boolean loading = false;
    /**
     * Backs the adapter; the show* methods change it only on the UI thread and only while it is
     * empty, so a repeated response never duplicates rows.
     */
    private final ArrayList<RedeemItem> rewards = new ArrayList<>();
    /**
     * Status text for tv_msg; the adapter constructor shows it again when it is non-empty.
     */
    private String message = "";

    @Override
    public void onClick(View view) {
        // The history button shares this listener with the rows but has no position tag, so it
        // must be handled before the cast below.
        if (view.getId() == R.id.bt_redeem_history) {
            Intent i = new Intent(this, RedeemHistoryActivity.class);
            i.putExtra("chrl.dt", requestData);
            startActivity(i);
            AppUtils.applyOpenTransition(this);
            return;
        }
        // The tag is the adapter position that onBindViewHolder stored on the row view.
        final RedeemItem item = rewards.get((Integer) view.getTag());
        // Both checks run before any status branch, so even the "not qualified" message needs a
        // connection.
        if (!ConnectionState.isConnected()) {
            AppUtils.showError(R.string.error_not_connected, this);
            return;
        }
        if (!AppUtils.isNetworkAvailable(RedeemActivity.this)) {
            AppUtils.showError(R.string.error_network_not_available, this);
            return;
        }
        if (item.status == STATUS_NONE) {
            AppUtils.showMessage(R.string.redeem_not_qualified, this);
        } else if (item.status == RedeemItem.STATUS_REDEEMED) {
            // A redeemed gift card opens its stored url through a chooser; redeemed items in other
            // categories only get a "handled" note.
            if (RedeemItem.categoryOf(item.redeemId) == RedeemItem.CATEGORY_GIFT_CARD) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.gotoUrl));
                startActivity(Intent.createChooser(intent, getString(R.string.show_view)));
            } else {
                AppUtils.showMessage(R.string.show_exchange_handled, this);
            }

        } else {
            // The remaining status this code assigns is STATUS_AVAILABLE_CLICK_TO_REDEEM, which
            // leads to a confirmation dialog.
            CustomAlertBuilder b = new CustomAlertBuilder(0, this);
            b.applyDefaultStyle();
            b.setIcon(R.drawable.img_edit_big);
            String confirm = getString(R.string.redeem_about)
                    + '\n' + item.description + "\n\n";
            if (RedeemItem.categoryOf(item.redeemId) == RedeemItem.CATEGORY_GIFT_CARD) {
                String countryName = "";
                // Uses the same ranges as RedeemItem.countryCode, e.g. id 250 gives country_jp;
                // gift-card ids 501–2000 leave the name empty in the notice.
                if (item.redeemId >= 101 && item.redeemId <= 2000) {
                    if (item.redeemId >= 101 && item.redeemId <= 200) {
                        countryName = getString(R.string.country_us);
                    } else if (item.redeemId >= 201 && item.redeemId <= 300) {
                        countryName = getString(R.string.country_jp);
                    } else if (item.redeemId >= 301 && item.redeemId <= 400) {
                        countryName = getString(R.string.country_sa);
                    } else if (item.redeemId >= 401 && item.redeemId <= 500) {
                        countryName = getString(R.string.country_ae);
                    }
                }
                confirm += getString(R.string.redeem_confirm) + '\n'
                        + getString(R.string.redeem_gift_card_notice, countryName);
            } else {
                confirm += getString(R.string.redeem_confirm);
            }
            b.setMessage(confirm);
            b.setTitle(R.string.redeem_rewards);
            // The dialog is created before the buttons are set so both button listeners can be
            // given the dialog to close.
            final androidx.appcompat.app.AlertDialog d = b.create();
            b.setNegativeButton(R.string.cancel, new DialogDismissListener(d, 1));
            b.setPositiveButton(R.string.dlg_rlb_confirm_btn_yes, new RedeemConfirmListener(this, item, d));
            b.show();
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, true);

        requestData = getIntent().getStringExtra("chrl.dt");

        // The layout must be set before the adapter is built, because its constructor looks up
        // tv_msg and starts loading.
        setContentView(R.layout.redeem);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.redeem_rewards);

//      reward adapter
        androidx.recyclerview.widget.RecyclerView lv = findViewById(R.id.list);
        lv.setLayoutManager(ListLayoutFactory.createLayoutManager(false));
        // Building the adapter starts the reward fetch through loadRewardsIfNeeded.
        adapter = new RewardsAdapter(this);
        lv.setAdapter(adapter);
        final Button b = findViewById(R.id.bt_redeem_history);
        b.setOnClickListener(this);
        // The colour derived from requestData tints both the total panel and the history button.
        int chatColor = ColorUtils.getChatColor(requestData);
        findViewById(R.id.layout_total).setBackgroundColor(chatColor);
        ViewCompat.setBackgroundTintList(b, ColorStateList.valueOf(chatColor));
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Clears the in-flight flag when the screen is destroyed.
        loading = false;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavigationUtils.goBack(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A single reward row: its id decides category, icon and flag; rank and status are set by
     * whoever parses it.
     */
    static final class RedeemItem {
        private static final int CATEGORY_STUDY = 0;
        private static final int CATEGORY_INFO = 1;
        private static final int CATEGORY_GIFT_CARD = 2;
        private static final int CATEGORY_OTHER = 3;

        /**
         * Status values: 0 locked (not qualified), 1 available, 2 already redeemed.
         */
        private static final int STATUS_REDEEMED = 2;
        private static final int STATUS_AVAILABLE_CLICK_TO_REDEEM = 1;
        private static final int STATUS_LOCKED = 0;

        int redeemId;
        int rank;
        String description;
        String gotoUrl;
        /**
         * 0: not qualified, 1: available and redeem-able, 2: redeemed
         */
        int status = STATUS_LOCKED;

        /**
         * "id" is required, and getInt throws if it is missing, while "info" and "url" default to
         * empty; rank and status stay at their defaults for the caller to set.
         */
        static RedeemItem fromJson(JSONObject o) throws Exception {
            RedeemItem item = new RedeemItem();
            item.redeemId = o.getInt("id");
            item.description = o.optString("info", "");
            item.gotoUrl = o.optString("url", "");
            return item;
        }

        /**
         * Each branch sets image, background and padding together, because recycled row views
         * would otherwise keep another category's look.
         */
        public static void applyStatusIcon(Activity activity, ImageView iconView, int category) {
            if (category == CATEGORY_GIFT_CARD) {
                // gift card
                iconView.setBackgroundColor(0xffffffff);
                Glide.with(activity).load(AppConfig.siteUrl + "img/amazoncard.png")
                        .into(iconView);
                iconView.setPadding(0, 0, 0, 0);
            } else if (category == CATEGORY_INFO) {
                iconView.setImageResource(R.drawable.actionbar_icon);
                iconView.setBackgroundResource(R.drawable.bkg_first_time_login);
                iconView.setPadding(0, 0, 0, 0);
            } else if (category == CATEGORY_STUDY) {
                // coins
                final int padding = DensityUtils.dpToPx(10, activity);
                iconView.setImageResource(R.drawable.coin);
                iconView.setBackgroundColor(0xff3da97d);
                iconView.setPadding(padding, padding, padding, padding);
            } else {
                // Unknown categories clear the image and fall back to a white background.
                iconView.setImageDrawable(null);
                iconView.setBackgroundColor(0xffffffff);
                iconView.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * Maps an id range to a two-letter code, e.g. 150 gives "US", 450 gives "AE", and 600 or
         * 50 give "".
         */
        public static String countryCode(int redeemId) {
            if (redeemId >= 101 && redeemId <= 2000) {
                if (redeemId >= 101 && redeemId <= 200) {
                    return "US";
                } else if (redeemId >= 201 && redeemId <= 300) {
                    return "JP";
                } else if (redeemId >= 301 && redeemId <= 400) {
                    return "SA";
                } else if (redeemId >= 401 && redeemId <= 500) {
                    return "AE";
                }
            }
            return "";
        }

        /**
         * Returns null for an empty code, otherwise the flag base plus the lowercase code, e.g.
         * "JP" gives base + "jp".
         */
        public static String buildFlagUrl(String countryCode) {
            if (TextUtils.isEmpty(countryCode)) {
                return null;
            }
            // Locale.ENGLISH keeps lowercasing independent of the device locale, such as Turkish
            // dotted and dotless i.
            return ImageUrls.flagBaseUrl() + countryCode.toLowerCase(Locale.ENGLISH);
        }

        /**
         * Ids 1–10 are study, 11–20 info and 101–2000 gift card; everything else, including 0 and
         * 21–100, is other.
         */
        public static int categoryOf(int redeemId) {
            if (redeemId >= 1 && redeemId <= 10)
            {
                return CATEGORY_STUDY;
            } else if (redeemId >= 11 && redeemId <= 20) {
                return CATEGORY_INFO;
            } else if (redeemId >= 101 && redeemId <= 2000) {  // for gift card
                return CATEGORY_GIFT_CARD;
            }
            return CATEGORY_OTHER;
        }
    }

    private static final class RewardViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView iconView;
        private final ImageView flagView;
        private final TextView statusView;

        public RewardViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_item);
            iconView = itemView.findViewById(R.id.iv);
            statusView = itemView.findViewById(R.id.tv_qualify_rank_or_date_redeemed);
            flagView = itemView.findViewById(R.id.iv_flag);
        }
    }

    /**
     * Empties the list and the message, refreshes the adapter and closes the screen; exceptions
     * are only printed.
     */
    public static void resetAndFinish(RedeemActivity activity) {
        try {
            activity.rewards.clear();
            activity.message = "";
            activity.adapter.notifyDataSetChanged();
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread because getJSONResult blocks; result codes other than 161, 162
     * and 0 only clear loading.
     */
    public static void fetchRedeemList(RedeemActivity activity) {

        try {
            final ApiRequest request = new RedeemRequest(activity);
            final int code = request.getJSONResult();
            if (code == 161) {  // rewards grouped by qualifying rank
                final JSONArray arry = request.response.getJSONArray("d");
                JSONArray arry2;
                JSONObject o;
                final ArrayList<RedeemItem> list = new ArrayList<>();
                RedeemItem item;
                // Each group's "n" becomes its items' rank, and the message shows the largest;
                // e.g. groups with n = 1, 10, 100 give maxRank 100.
                int rank = 1;
                for (int i = 0, n = arry.length(); i < n; ++i) {
                    o = arry.getJSONObject(i);
                    int tmp = o.getInt("n");
                    rank = Math.max(tmp, rank);
                    arry2 = o.getJSONArray("d");
                    for (int j = 0, m = arry2.length(); j < m; ++j) {
                        item = RedeemItem.fromJson(arry2.getJSONObject(j));
                        item.rank = tmp;
                        item.status = RedeemItem.STATUS_LOCKED;
                        list.add(item);
                    }
                }
                // Copied into a final local so the lambda can capture it.
                final int maxRank = rank;
                activity.runOnUiThread(() -> showRankNotTop10(activity, maxRank, list));

            } else if (code == 162) {  // rewards available to redeem
                request.response.getLong("j");
                // "l" is the rank shown in the you_rank_last_month message.
                final int rank = request.response.getInt("l");
                final JSONArray arry = request.response.getJSONArray("d");
                RedeemItem item;
                final ArrayList<RedeemItem> list = new ArrayList<>();
                for (int i = 0, n = arry.length(); i < n; ++i) {
                    item = RedeemItem.fromJson(arry.getJSONObject(i));
                    item.status = RedeemItem.STATUS_AVAILABLE_CLICK_TO_REDEEM;
                    list.add(item);
                }
                activity.runOnUiThread(() -> showRankLastMonth(activity, rank, list));

            } else if (code == 0) {  // already redeemed most recently
                // The message is set on this background thread before the UI-thread call that
                // displays it.
                activity.message = activity.getString(R.string.redeem_redeemed_most_recently);
                activity.runOnUiThread(() -> showRedeemedResult(activity, request));
            }
            activity.loading = false;

        } catch (Exception e) {
            e.printStackTrace();
            activity.loading = false;
        }
    }

    static ArrayList<RedeemItem> getRewards(RedeemActivity a) {
        return a.rewards;
    }

    static String getRequestData(RedeemActivity a) {
        return a.requestData;
    }

    /**
     * If setting the message fails it returns without touching the list; otherwise it adds the
     * items only while the list is empty and always notifies the adapter.
     */
    public static void showRankNotTop10(RedeemActivity activity, int rank, List<RedeemItem> list) {
        try {
            activity.message = activity.getString(R.string.error_not_top_10, rank);
            ((TextView) activity.findViewById(R.id.tv_msg)).setText(activity.message);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            final ArrayList<RedeemItem> rewards = activity.rewards;
            if (rewards.size() == 0) {
                rewards.addAll(list);
            }
            activity.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as showRankNotTop10; the message joins the rank line and the choose-rewards
     * line with a newline.
     */
    public static void showRankLastMonth(RedeemActivity activity, int rank, List<RedeemItem> list) {
        try {
            activity.message = activity.getString(R.string.you_rank_last_month, rank)
                    + '\n' + activity.getString(R.string.redeem_choose_rewards);
            ((TextView) activity.findViewById(R.id.tv_msg)).setText(activity.message);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            final ArrayList<RedeemItem> rewards = activity.rewards;
            if (rewards.size() == 0) {
                rewards.addAll(list);
            }
            activity.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String getMessage(RedeemActivity a) {
        return a.message;
    }

    /**
     * Treats the whole response object as one reward, reading its id, info and url, and marks it
     * redeemed.
     */
    public static void showRedeemedResult(RedeemActivity activity, final ApiRequest request) {
        try {
            ((TextView) activity.findViewById(R.id.tv_msg))
                    .setText(activity.message);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            final ArrayList<RedeemItem> rewards = activity.rewards;
            if (rewards.size() == 0) {
                final RedeemItem item
                        = RedeemItem.fromJson(request.response);
                item.status = RedeemItem.STATUS_REDEEMED;
                rewards.add(item);
            }
            activity.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early while a fetch is running or rewards already exist; loading is set before the
     * task is submitted, so a call made during the fetch returns early.
     */
    static void loadRewardsIfNeeded(RedeemActivity a) {
        if (a.loading || a.rewards.size() > 0) {
            return;
        }
        // This path checks the network before the connection, the reverse of the order in onClick.
        if (!AppUtils.isNetworkAvailable(a)) {
            AppUtils.showError(R.string.error_network_not_available, a);
        } else if (!ConnectionState.isConnected()) {
            AppUtils.showError(R.string.error_not_connected, a);
        } else {
            a.loading = true;
            ServiceStub.executor.execute(() -> fetchRedeemList(a));
        }
    }

    /**
     * An inner class so it can reach the activity's rewards and message through
     * RedeemActivity.this.
     */
    private final class RewardsAdapter extends RecyclerView.Adapter {

        private final RedeemActivity activity;
        private final LayoutInflater inflater;

        public RewardsAdapter(RedeemActivity activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
            setHasStableIds(true);
            // Shows the message again if one was stored earlier.
            if (!TextUtils.isEmpty(getMessage(RedeemActivity.this))) {
                ((TextView) RedeemActivity.this.findViewById(R.id.tv_msg))
                        .setText(getMessage(RedeemActivity.this));
            }
            loadRewardsIfNeeded(RedeemActivity.this);
        }

        @Override
        public final int getItemCount() {
            return getRewards(RedeemActivity.this).size();
        }

        @Override
        public final long getItemId(int position) {
            // Ids are positions, which matches stable ids only while the list is not reordered.
            return position;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RewardViewHolder vh = (RewardViewHolder) holder;
            // onClick reads this position to find the item.
            vh.itemView.setTag(position);
            final RedeemItem item = getRewards(RedeemActivity.this).get(position);
            vh.titleView.setText(item.description);
            if (item.status == RedeemItem.STATUS_REDEEMED) {// done
                vh.statusView.setText(R.string.show_exchange_handled);
            } else if (item.status == RedeemItem.STATUS_AVAILABLE_CLICK_TO_REDEEM) { // available
                vh.statusView.setText(R.string.redeem_available);
            } else if (item.status == RedeemItem.STATUS_LOCKED) { // qualify
                // Locked items show their group rank: 1 gives "Rank 1", 10 gives "Rank 2-10", 100
                // gives "Rank 2-100", and any other rank gives an empty label.
                vh.statusView.setText(item.rank == 1
                        ? "Rank 1" : item.rank == 10 ? "Rank 2-10" : item.rank == 100 ? "Rank 2-100" : "");
            }
            RedeemItem.applyStatusIcon(activity, vh.iconView, RedeemItem.categoryOf(item.redeemId));

            // country flag
            try {
                final String cc = RedeemItem.countryCode(item.redeemId);
                // The flag is cleared for ids without a country so a recycled row does not keep an
                // old flag.
                if (TextUtils.isEmpty(cc)) {
                    vh.flagView.setImageDrawable(null);
                } else {
                    Glide.with(activity).load(RedeemItem.buildFlagUrl(cc))
                            .into(vh.flagView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.redeem_item, parent, false);
            RewardViewHolder vh = new RewardViewHolder(v);
            // Every row's clicks go to the activity's onClick.
            v.setOnClickListener(activity);
            return vh;
        }
    }

}
