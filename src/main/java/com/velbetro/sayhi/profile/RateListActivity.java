/*
 * Shows the ratings list for the signed-in user and opens a rating dialog over it. The ratings
 * live in one static list that outlives the activity, so whether that list exists decides the path
 * taken in onCreate. On the first open, onCreate creates an empty list, shows the spinner and
 * hands a task to a background executor. fetchRates then reads one JSON line from the server,
 * appends the parsed items on the main thread and queues a follow-up runnable. Any failure clears
 * the list so the next open fetches again. Later opens skip the fetch and show the dialog at once,
 * and addRate can insert a new rating at the top.
 */
package com.velbetro.sayhi.profile;

import com.velbetro.sayhi.ServiceStub;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.request.ApiRequest;
import app.dialog.DialogFactory;
import app.request.BaseRequest;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import f5.DefaultItemClickListener;
import f5.RateDialog;

import g5.BuddyItemView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import sf.BuddyViewHolder;

public class RateListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * One parsed rating: stars from "c", content from "d", title from "t", the rater's name from
     * "n" and the time from "ts". The time is in epoch milliseconds, as onBindViewHolder passes it
     * to DateUtils.
     */
    public final static class RateItem {

        public int stars;
        public String content;
        public String title;
        public String name;
        public long timestamp;
    }

    private RateListener listener;
    private RateListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Static, so it outlives the activity. Null means no fetch has started yet or the last one
     * failed, which onCreate
     * uses to decide between fetching and opening the rate dialog directly.
     */
    private static ArrayList<RateItem> rates;

    /**
     * Performs blocking HTTP I/O, so it must not run on the main thread. Parsed items are collected
     * locally and appended to the shared static list on the main thread, followed by the UI
     * refresh, only after the loop finishes.
     */
    public static void fetchRates(RateListActivity activity ) {
        try {
            // Builds siteUrl + "sop?gt=get_rate&s=" + the session id + "&ed=" + the signed form of
            // "lan=<language>&ts=0". For an "en" locale the signed part is made from
            // "lan=en&ts=0".
            StringBuilder sb = new StringBuilder(AppConfig.siteUrl);
            sb.append("sop?gt=get_rate&s=").append(BaseRequest.sessionId);
            String lan = Locale.getDefault().getLanguage();
            // Keeps only the part before the first '-', so a tag such as "en-US" would become
            // "en". A plain language code passes through unchanged.
            int p = lan.indexOf("-");
            if (p != -1) {
                lan=lan.substring(0, p);
            }
            StringBuilder enc = new StringBuilder();
            enc.append("lan=" )
            .append( lan).append("&ts=").append(0);

            sb.append("&ed=").append(ApiRequest.signEncodeURL(enc.toString()));

            URL url = new URL(sb.toString());
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            String response;
            try {
                conn.setUseCaches(false);

                final BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));

                try {
                    // the whole response is sent on a single line
                    response = in.readLine();
                } finally {
                    try {
                        in.close();
                    }catch(Exception ignored){}
                }
            } finally {
                // Runs even when reading throws, so the connection is released before the outer
                // catch reports the failure.
                conn.disconnect();
            }

            // A null or non-JSON response throws here and ends up in fetchFailed, like an I/O
            // error.
            JSONObject json = new JSONObject(response);
            final int result = json.getInt("r");
            // "r" equal to 0 marks success. Any other value adds nothing and, like a failure,
            // only stops the spinner.
            if (result ==0) {
                JSONArray arr = json.getJSONArray("d");
                int len = arr.length();
                final ArrayList<RateItem> fetched = new ArrayList<>();
                for (int i = 0; i < len; ++i) {
                    JSONObject jo = arr.getJSONObject(i);
                    RateItem item = new RateItem();

                    // "c", "h", "n" and "ts" are required. A missing key throws, which aborts the
                    // rest of the list, discards the items parsed so far and skips the UI update.
                    item.stars = jo.getInt("c");
                    item.content= jo.has("d")?jo.getString("d"):"";
                    item.title = jo.has("t")?jo.getString("t"):"";
                    // these values are read but not used
                    if (jo.has("c0")) {
                        jo.getInt("c0");
                    }
                    if (jo.has("c1")) {
                        jo.getInt("c1");
                    }
                    jo.getString("h");
                    item.name= jo.getString("n");
                    item.timestamp = jo.getLong("ts");

                    if(jo.has("img")) {
                        jo.getString("img");
                    }
                    fetched.add(item);
                }
                // Both runnables go to the main thread in this order, so the list is already
                // filled when the second one runs.
                activity.runOnUiThread(() -> rates.addAll(fetched));
                // The second runnable is built from the activity with argument 2. It is queued
                // only after a fully parsed, successful answer.
                activity.runOnUiThread(new SendVoiceClipTask(activity,2));
            } else {
                // an error answer is a failed fetch too
                fetchFailed(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fetchFailed(activity);
        }
    }

    /** Stops the spinner and lets the next open fetch again. */
    private static void fetchFailed(RateListActivity activity) {
        activity.runOnUiThread(() -> {
            // Resetting the list to null makes the next onCreate fetch again instead of opening
            // the dialog over an empty list.
            rates = null;
            activity.refreshLayout.setRefreshing(false);
        });
    }

    /**
     * Static so it can be called from outside the activity with its instance. It stops the
     * spinner, redraws the list from the shared data, then shows the rating dialog. The dialog
     * type comes from the "chrl.dt" extra and defaults to 4.
     */
    public static void showRateDialog(RateListActivity activity) {
        try {
            activity.refreshLayout.setRefreshing(false);
            activity.adapter.notifyDataSetChanged();
            int talent_type = activity.getIntent().getIntExtra("chrl.dt", 4);
            final FragmentTransaction fts = activity.getSupportFragmentManager().beginTransaction();
            final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            // Removing any fragment already tagged "dialog" in the same transaction keeps a single
            // rating dialog on screen. addToBackStack lets Back dismiss it.
            if (prev != null) {
                fts.remove(prev);
            }
            fts.addToBackStack(null);
            RateDialog talentPickerFragment =  RateDialog.newInstance(
                    talent_type, activity.listener, ServiceStub.hiNo);
            talentPickerFragment.show(fts);

        } catch (Exception ignored) {
        }
    }

    /**
     * Adds a rating only when stars is 0 and a list exists. The data object is cast to RateItem
     * and put at index 0, so it shows first. The insert and the redraw run together on the main
     * thread.
     */
    public static void addRate(RateListActivity activity, int stars, Object data) {
        if (stars == 0 && rates!=null) {
            activity.runOnUiThread(() -> {
                RateItem rateItem = (RateItem) data;
                rates.add(0, rateItem);
                activity.adapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public final void onRefresh() {

        refreshLayout.setRefreshing(false);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = getLayoutInflater().inflate(R.layout.rate_list, null);

        RecyclerView list =  rootView.findViewById(R.id.list);

        setContentView(rootView);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(toolbar.getContext().getText(R.string.app_name_sayhi));

        rootView.setBackgroundColor(0xFF689F38);


        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        list.setLayoutManager(ListLayoutFactory.create(false));
        adapter = new RateListAdapter(this);
        list.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.progressbar);
        refreshLayout.setOnRefreshListener(this);

        listener = new RateListener(this,2);


        // A null list means nothing is loaded or the last fetch failed.
        if (rates == null) {

            IMWrap accountManager = IMWrap.getInstance();
            // Without a login or a network the activity stays empty and the list stays null, so
            // the next open tries again.
            if (!ServiceStub.isLoggedIn() || !AppUtils.isNetworkAvailable(this)) {
                return;
            }
            refreshLayout.setRefreshing(true);
            // The list is created before the background task starts, so an open during the fetch
            // takes the else branch rather than starting a second fetch.
            rates = new ArrayList<>();

            // Runs a MainThreadEvent built from this activity with argument 4 on the shared
            // executor.
            AppConfig.executor.execute(new MainThreadEvent(this, 4));

        } else {

            // Same dialog setup as showRateDialog. The spinner and the redraw are left out because
            // no fetch is pending.
            int talent_type = getIntent().getIntExtra("chrl.dt", 4);
            final FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            final Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                fts.remove(prev);
            }
            fts.addToBackStack(null);
            RateDialog talentPickerFragment =  RateDialog.newInstance(
                    talent_type, listener, ServiceStub.hiNo);
            talentPickerFragment.show(fts);

        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the shared static list directly, so every change to it must be followed by
     * notifyDataSetChanged on the main thread.
     */
    final static class RateListAdapter extends RecyclerView.Adapter implements
            View.OnClickListener{
        private final RateListActivity activity;
        private final LayoutInflater inflater;

        public RateListAdapter(final RateListActivity context) {
            this.activity = context;
            this.inflater = context.getLayoutInflater();
            setHasStableIds(true);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindViewHolder. The dialog offers "helpful"
            // and "unhelpful" under the rater's name.
            final int pos = (Integer)v.getTag();
            final RateItem item = rates.get(pos);
            final ArrayList<String>list=new ArrayList<>();
            final RateListActivity activity = this.activity;
            list.add(activity.getString(R.string.rate_helpful));
            list.add(activity.getString(R.string.rate_unhelpful));
            DialogFactory.showListDialog(activity, list, item.name, activity.getResources().getDrawable(R.drawable.avatar_default),new DefaultItemClickListener());

        }

        @Override
        public final long getItemId(final int position) {
            // Item ids are the positions, so the id of each row changes when addRate inserts at
            // index 0.
            return position;

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.rate_item, parent,false);
            BuddyViewHolder vh = new BuddyViewHolder(v);
            BuddyItemView item = new BuddyItemView();
            item.actionView =v.findViewById(R.id.iv_up_down);
            item.actionView.setOnClickListener(this);
            final TextView status = v.findViewById(R.id.tv_ratings);
            item.avatar = v.findViewById(R.id.iv);
            item.name = v.findViewById(R.id.name);
            item.status = status;
            item.title = v.findViewById(R.id.tv_title);
            // The view lookups are done once per row and kept as the root view's tag.
            // onBindViewHolder reads them back from there.
            v.setTag(item);

            return vh;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final BuddyItemView item = (BuddyItemView) holder.itemView.getTag();
            item.actionView.setTag(position);


            final RateItem rateItem = rates.get(position);
            item.name.setText(rateItem.name);
            // The title and the content are joined by a newline. An empty title with content "ok"
            // gives "\nok", and an empty content gives just the title.
            StringBuilder sb=new StringBuilder();
            if(rateItem.title!=null&& rateItem.title.length()>0) {
                sb.append(rateItem.title);
            }
            if(rateItem.content!=null&& rateItem.content.length()>0) {
                sb.append("\n");
                sb.append(rateItem.content);
            }
            item.title.setText(sb.toString());

            // Shows the age of the rating relative to now in whole minutes or coarser, for example
            // "5 minutes ago".
            CharSequence s = DateUtils.getRelativeTimeSpanString(rateItem.timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            item.status.setText(s.toString());
            // One star icon is drawn per star when there are at least two. Zero or one star both
            // show a single icon.
            if(rateItem.stars>1){
                Drawable drawableArray[] = new Drawable[rateItem.stars];
                for(int i=0; i< rateItem.stars; ++i){
                    drawableArray[i]= activity.getResources().getDrawable(R.drawable.icon_star);
                }
                LayerDrawable layerDrawable = new LayerDrawable( drawableArray);
                int starW = drawableArray[0].getIntrinsicWidth();
                int expectedRight = starW* rateItem.stars;

                // place the stars side by side in one row
                for(int i=0; i< rateItem.stars; ++i){
                    if(i< rateItem.stars -1) {
                        // Insets place each star in its own slot across a strip starWidth × stars
                        // wide. With 3 stars and starW 10: layer 0 gets left 0 and right 20, layer
                        // 1 gets left 10 and right 10.
                        layerDrawable.setLayerInset(i, i * starW, 0, expectedRight - starW * (i + 1), 0);
                    }else{
                        // For the last layer i is at least 1 here, since stars > 1, so the left
                        // inset is i × starW. With 3 stars this is 20, which fills the last slot.
                        layerDrawable.setLayerInset(i, Math.max(i, 1) * starW, 0, 0, 0);
                    }
                }
                item.status.setCompoundDrawablesWithIntrinsicBounds(layerDrawable, null, null, null);
            }
            else{
                item.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_star, 0, 0, 0);
            }




            item.avatar.setImageResource(R.drawable.avatar_default);

        }

        @Override
        public final int getItemCount() {
            return rates==null?0:rates.size();
        }
    }


    /**
     * Gives other classes in the package the shared list as a raw type; it is null whenever no
     * fetch is active or loaded.
     */
    static ArrayList getRates(){
        return rates;
    }
}
