/*
 * Shows a list of past redemptions for the date passed in the launching intent. onCreate sets up a
 * RecyclerView, its adapter and a LiveData watched by RedeemHistoryObserver, then starts a
 * background load; pull-to-refresh starts the same load again. fetchHistory runs on the shared
 * executor, sends the request with the stored date and turns each JSON entry into a five-string
 * array. It posts that list, or an empty one on any failure, to the LiveData. Each row shows a
 * date, text, flag and status icon, and a tap either opens the entry's link or shows a toast.
 */
package common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import colors.ColorUtils;

public class RedeemHistoryActivity extends SwipeActionBarActivity {

    public static final int DEFAULT_STATUS = 0;
    /**
     * Read from the "chrl.dt" extra in onCreate and null if that extra is absent; every history
     * request sends it, and it also picks the header colour.
     */
    private String date;


    /**
     * Hands fetchHistory to TrackingInstant.executor so the request runs off the calling thread;
     * the result reaches the screen only through the LiveData.
     */
    public static void loadHistoryAsync(final RedeemHistoryActivity me, MutableLiveData<ArrayList<String[]>> activityLive) {
        TrackingInstant.executor.execute(() -> fetchHistory(me, activityLive));
    }

    /**
     * Each entry becomes {url, d, ts, id, info}: index 0 is opened on click, 2 is formatted as the
     * date, 3 picks the flag and category, 4 is the row title. Missing fields fall back to "" for
     * url and info, 0 for d, and -1 for ts and id.
     */
    public static void fetchHistory(RedeemHistoryActivity me, MutableLiveData<ArrayList<String[]>> activityData) {
        RedeemHistoryRequest rhr = new RedeemHistoryRequest(me.date);
        // A non-zero result skips parsing and posts an empty list, so the observer never receives
        // null from this method.
        if (rhr.getJSONResult() == 0) {
            JSONArray array = rhr.response.optJSONArray("d");
            ArrayList<String[]> list;
            // Parsing needs both a "d" array and an "r" field equal to 0; a missing "r" defaults
            // to -1 and counts as failure.
            if (array != null && rhr.response.optInt("r", -1) == 0) {
                list = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); ++i) {
                    JSONObject jo = array.optJSONObject(i);
                    // Elements that are not objects are skipped, so the list can be shorter than
                    // the array.
                    if (jo != null) {
                        String u = jo.optString("url", "");
                        int id = jo.optInt("id", -1);
                        String info = jo.optString("info", "");
                        long d = jo.optLong("d", 0L);
                        long ts = jo.optLong("ts", -1L);
                        list.add(new String[]{u, String.valueOf(d), String.valueOf(ts), String.valueOf(id), info});
                    }
                }
            } else {
                list = null;
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            // postValue is used because this runs on an executor thread; setValue may only be
            // called on the main thread.
            activityData.postValue(list);

        } else {
            activityData.postValue(new ArrayList<>());
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, true);
        setContentView(R.layout.redeem_history);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.redeem_history);
        final Intent intent = getIntent();
        date = intent.getStringExtra("chrl.dt");
        final SwipeRefreshLayout pb = findViewById(R.id.progressbar);
        final RecyclerView list = findViewById(R.id.list);
        final TextView emptyTextView = findViewById(android.R.id.empty);

        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        final RedeemHistoryAdapter adapter = new RedeemHistoryAdapter(this);
        list.setAdapter(adapter);

        final MutableLiveData<ArrayList<String[]>> activityData = new MutableLiveData<>();
        activityData.observe(this, new RedeemHistoryObserver(
                adapter,
                emptyTextView,
                pb));
        // Each refresh posts a fresh list into the same LiveData, so new results replace the shown
        // ones.
        pb.setOnRefreshListener(() -> loadHistoryAsync(this, activityData));
        // The spinner is turned on by hand because setRefreshing does not fire the refresh
        // listener; the first load is started on the next line.
        pb.setRefreshing(true);
        loadHistoryAsync(this, activityData);
        // The header colour comes from the same date string the request uses.
        int color = ColorUtils.getChatColor(date);
        findViewById(R.id.layout_total).setBackgroundColor(color);
    }


    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            NavigationUtils.navigateUp(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the rows as the string arrays built by fetchHistory; setItems replaces the whole list
     * and redraws.
     */
    static final class RedeemHistoryAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        private final Activity activity;
        private ArrayList<String[]> items = new ArrayList<>();

        public RedeemHistoryAdapter(Activity act) {
            this.activity = act;
            this.inflater = LayoutInflater.from(act);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }


        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final RedeemItemHolder vh = (RedeemItemHolder) holder;
            String[] arr = items.get(position);
            // arr[2] always holds String.valueOf of a long, so parseLong cannot fail here; a
            // missing ts (-1) is formatted as one millisecond before the epoch.
            vh.dateText.setText(DateUtils.formatDateTime(activity, Long.parseLong(arr[2]), DateUtils.FORMAT_ABBREV_ALL));
            vh.titleText.setText(arr[4]);

            // The id in arr[3] maps to a country code and then a flag URL; for an empty URL the
            // pending Glide load and the image are cleared, so a recycled row does not keep an
            // earlier flag.
            String url = RedeemActivity.RedeemItem.buildFlagUrl(RedeemActivity.RedeemItem.countryCode(Integer.parseInt(arr[3])));
            if (TextUtils.isEmpty(url)) {
                Glide.with(activity).clear(vh.flagImage);
                vh.flagImage.setImageDrawable(null);
            } else {
                Glide.with(activity).load(url).placeholder((android.graphics.drawable.Drawable) null).into(vh.flagImage);
            }

            // If the category lookup throws, category 3 is used; handleItemClick uses the same
            // fallback.
            int rd;
            try {
                rd = RedeemActivity.RedeemItem.categoryOf(Integer.parseInt(arr[3]));
            } catch (Exception ex) {
                rd = 3;
                ex.printStackTrace();
            }

            RedeemActivity.RedeemItem.applyStatusIcon(activity, vh.iconImage, rd);

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.redeem_item, parent, false);
            RedeemItemHolder holder = new RedeemItemHolder(v);
            // The listener reads the holder's position at click time, so it stays right after rows
            // are rebound.
            v.setOnClickListener(view -> handleItemClick(this, holder));
            return holder;
        }

        /**
         * null clears the current list; otherwise the passed list becomes the backing list itself,
         * without copying.
         */
        public final void setItems(ArrayList<String[]> data) {
            if (data == null) {
                items.clear();
            } else {
                items = data;
            }
            notifyDataSetChanged();
        }

        public static void handleItemClick(final RedeemHistoryAdapter adapter, final RedeemItemHolder holder) {
            // A holder that is no longer bound reports -1, and such clicks are ignored.
            final int ps = holder.getAdapterPosition();
            if (ps >= 0) {
                String[] arr = adapter.items.get(ps);
                int rd = 3;
                try {
                    rd = RedeemActivity.RedeemItem.categoryOf(Integer.parseInt(arr[3]));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // items of category 2 open their stored link, all others only show a notice
                if (rd == 2) {
                    String url = arr[0];
                    // The VIEW intent is wrapped in a chooser, so the user picks the app each
                    // time.
                    adapter.activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), adapter.activity.getString(R.string.show_view)));
                } else {
                    AppUtils.showToast(R.string.show_exchange_handled, adapter.activity);
                }
            }
        }
    }

    static final class RedeemItemHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final ImageView iconImage;
        private final TextView dateText;
        private final ImageView flagImage;

        public RedeemItemHolder(final View v) {
            super(v);
            titleText = v.findViewById(R.id.tv_item);
            iconImage = v.findViewById(R.id.iv);
            dateText = v.findViewById(R.id.tv_qualify_rank_or_date_redeemed);
            flagImage = v.findViewById(R.id.iv_flag);
        }
    }

    private static final class RedeemHistoryRequest extends ApiRequest {
        /**
         * The request body carries the date under "d" and the app language under "lan"; the
         * endpoint comes from getRequestURL.
         */
        public RedeemHistoryRequest(String date) {
            super(true, true);

            request.put("d", date);
            request.put("lan", AppUtils.getLanguage());
        }

        @Override
        protected final String getRequestURL() {
            return "https://api.example/sayhi/myredeem";
        }


    }

}
