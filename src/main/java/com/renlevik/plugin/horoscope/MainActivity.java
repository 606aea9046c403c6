/*
 * Hosts a horoscope screen in which one container shows either a twelve-cell grid fragment or a
 * detail fragment, and all of them share one activity-scoped ChartViewModel. The model reads a
 * chart asset and a language-specific results asset on a background thread. Tapping a grid cell
 * posts a "search" fragment result with the cell position to a ResultListener.
 * LoadingDialogFragment takes a position argument, runs computeHoroscope off the main thread and
 * passes the outcome through LiveData to a DetailObserver. computeHoroscope stores its outcome in
 * currentResult, which both the title listener and HoroscopeDetailFragment read, so it must be set
 * before the detail fragment attaches.
 */
package com.renlevik.plugin.horoscope;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.horoscope.R;

import common.utils.AppUtils;

import data.ListEntry;

import listeners.DetailObserver;
import listeners.ResultListener;

import locale.LanguageHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public static final int BASE_INDEX = 0;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The base context is set only by the super call, so the locale helper runs after it and
        // gets an activity that already has a usable context.
        LanguageHelper.applyLocale(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. 由窗口绘制系统栏背景
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 2. 设置状态栏透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // 3. 设置系统UI可见性（透明状态栏+全屏布局）
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // 全屏布局
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE   // 保持布局稳定
        );
        setContentView(R.layout.activity_main);
        // The model is scoped to this activity, so fragments that call ViewModelProvider(activity)
        // receive this same instance and its cached data.
        ChartViewModel model = new ViewModelProvider(this).get(ChartViewModel.class);
        // Assets are parsed off the main thread. loadLanguage is synchronized, so a later
        // computeHoroscope call waits for this load to finish instead of reading the files a
        // second time.
        new Thread(() -> ChartViewModel.loadData(model, this)).start();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is blanked; the attach listener below writes the visible heading
        // into the android.R.id.title view.
        getSupportActionBar().setTitle("");

        // The list is added only on first creation. After a recreation the fragment manager
        // restores the existing fragment, and adding it again would stack a second list in the
        // container.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, new HoroscopeListFragment(), "mainList");
            transaction.commit();
        }
        final TextView titleView = findViewById(android.R.id.title);
        // Runs each time a fragment attaches, so the heading and the up arrow follow whichever
        // fragment is now shown.
        getSupportFragmentManager().addFragmentOnAttachListener((fm, fragment) -> {
            try {
                if (fragment instanceof HoroscopeListFragment) {
                    titleView.setText(R.string.title_main_string);
                    MainActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                } else if (fragment instanceof HoroscopeDetailFragment) {
                    // currentResult is written by computeHoroscope. While it is null the heading
                    // is left unchanged.
                    ListEntry<String[], HoroscopeResult> ee = model.currentResult;
                    if (ee != null) {
                        String[] vv = ee.first;
                        if (vv != null) {
                            // first[0] holds the grid position as a string, stored there by
                            // computeHoroscope.
                            int index = Integer.parseInt(vv[0]);
                            // The (index + 10) % 12 shift is the same one the grid uses for its
                            // labels: position 0 reads entry 10 and position 2 reads entry 0, so
                            // the heading equals the label of the tapped cell.
                            titleView.setText(MainActivity.this.getResources().getStringArray(com.velbetro.sayhi.R.array.entries_astro)[(index + 10) % 12]);
                            MainActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        }
                    }
                }
            } catch (Resources.NotFoundException ex) {
                try {
                    // A missing resource shows a message and then ends the activity; any exception
                    // thrown while doing so is swallowed.
                    AppUtils.showMessage(MainActivity.this, "Please try later");
                    MainActivity.this.finish();
                } catch (Exception ignore) {
                }
            }
        });
        var listener = new ResultListener(this, model);
        // One listener serves both result keys. The fragment manager delivers results only while
        // this activity, the lifecycle owner given here, is at least started.
        getSupportFragmentManager().setFragmentResultListener("detail", this, listener);
        getSupportFragmentManager().setFragmentResultListener("search", this, listener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up pops one back-stack entry when there is one. It still returns true on an empty
            // stack, so the event is consumed and the screen stays.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class HoroscopeListFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
            return inflater.inflate(R.layout.fragment_horo_list, container, false);
        }

        @Override
        public final void onViewCreated(View view, @Nullable Bundle inState) {
            RecyclerView recyclerView = view.findViewById(android.R.id.list);
            requireActivity();
            // Three columns, so the twelve items fill four rows.
            recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
            final GridAdapter adapter = new GridAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Binds twelve cells from three parallel arrays indexed by adapter position:
         * backgroundIds, signNames and times. Their order must stay aligned with each other, with
         * imageIds in the detail fragment, and with the position that is later passed to
         * computeHoroscope.
         */
        public static final class GridAdapter extends RecyclerView.Adapter {
            private final Fragment fragment;
            private final FragmentActivity activity;
            //horoscope icon
            private final int[] backgroundIds = new int[]{R.drawable.bkg_shuiping, R.drawable.bkg_shuangyu, R.drawable.bkg_muyang, R.drawable.bkg_muniu, R.drawable.bkg_shuangzi, R.drawable.bkg_juxie,
                    R.drawable.bkg_shizi, R.drawable.bkg_yinv, R.drawable.bkg_tiancheng, R.drawable.bkg_tianxie, R.drawable.bkg_sheshou, R.drawable.bkg_shanyang};
            private final String[] signNames;
            private final String[] times;

            public GridAdapter(Fragment fragment) {
                this.fragment = fragment;
                activity = fragment.requireActivity();
                signNames = new String[12]; // 12 signs
                for (int i = 0; i < signNames.length; i++) {
                    // Labels are read once here, so binding never touches resources. Position i
                    // takes entry (i + 10) % 12; for example 0 gives 10, 1 gives 11 and 2 gives 0.
                    signNames[i] = fragment.getResources().getStringArray(com.velbetro.sayhi.R.array.entries_astro)[(i + 10) % 12];
                }
                // Unlike signNames, times is indexed by position directly, so horo_time must
                // already be in grid order and hold at least twelve entries.
                times = fragment.getResources().getStringArray(R.array.horo_time);
            }

            public static void onItemClicked(GridAdapter adapter, ItemViewHolder holder) {
                // The binding position is negative (NO_POSITION) while the item is being removed
                // or before layout has settled, so those clicks are dropped.
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition >= 0) {
                    Bundle b = new Bundle();
                    b.putInt(Intent.EXTRA_INDEX, adapterPosition);
                    // The parent manager is the activity's manager, because the list fragment is
                    // added there. The result therefore reaches the "search" listener registered
                    // in onCreate.
                    adapter.fragment.getParentFragmentManager().setFragmentResult("search", b);
                }
            }

            @NonNull
            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflate item layout
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem, parent, false);
                final ItemViewHolder holder = new ItemViewHolder(view);
                // The lambda captures the holder, not a position, so each tap reads the holder's
                // current position and stays correct after the view is rebound.
                view.setOnClickListener(v -> onItemClicked(this, holder));
                return holder;
            }

            @Override
            public final int getItemCount() {
                // Fixed at twelve by the constructor, which also bounds the indexing into
                // backgroundIds and times.
                return signNames.length; // Return the actual number of items
            }

            @Override
            public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                Drawable drawable = activity.getResources().getDrawable(backgroundIds[position]);
                itemViewHolder.icon.setBackground(drawable);

                // Bind data from pre-loaded array
                String title = signNames[position];
                itemViewHolder.titleView.setText(title);
                String str = times[position];
                itemViewHolder.timeView.setText(str);
            }
        }

        public static final class ItemViewHolder extends RecyclerView.ViewHolder {
            public final ImageView icon;
            public final TextView titleView;
            public final TextView timeView;

            ItemViewHolder(View itemView) {
                super(itemView);
                LinearLayout layout = itemView.findViewById(R.id.horoitem_ll);
                icon = itemView.findViewById(R.id.horo_iv);
                titleView = itemView.findViewById(R.id.title_tv);
                timeView = itemView.findViewById(R.id.time_tv);
            }
        }
    }

    /**
     * Renders whatever computeHoroscope last stored in the shared model. It reads currentResult
     * once, when the view is created, so a result that arrives later does not refresh this view.
     */
    public static class HoroscopeDetailFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
            return inflater.inflate(R.layout.fragment_horo_detail, container, false);
        }

        @Override
        public final void onViewCreated(View view, @Nullable Bundle inState) {
            final FragmentActivity activity = requireActivity();
            ChartViewModel model = new ViewModelProvider(activity).get(ChartViewModel.class);
            ListEntry<String[], HoroscopeResult> ee = model.currentResult;
            // If the entry or its result is null (no matching row, or a failure), the inflated
            // layout is left unfilled.
            if (ee != null) {
                final HoroscopeResult r = ee.second;
                if (r != null) {
                    int index = Integer.parseInt(ee.first[0]);
                    // The date and imageIds are indexed by the grid position directly, while the
                    // heading uses the same (index + 10) % 12 shift as the grid labels.
                    final String date = getResources().getStringArray(R.array.horo_time)[index];
                    final String oroTitle = getResources().getStringArray(com.velbetro.sayhi.R.array.entries_astro)[(index + 10) % 12];
                    TextView star_all_tv = view.findViewById(R.id.star_all_tv);
                    TextView star_love_tv = view.findViewById(R.id.star_love_tv);
                    TextView star_friendship_tv = view.findViewById(R.id.star_friendship_tv);
                    TextView lucky_all_tv = view.findViewById(R.id.lucky_all_tv);
                    TextView lucky_love_tv = view.findViewById(R.id.lucky_love_tv);
                    TextView lucky_friendship_tv = view.findViewById(R.id.lucky_friendship_tv);
                    TextView tv = view.findViewById(R.id.horo_date);
                    tv.setText(date);
                    ImageView iv = view.findViewById(R.id.eachoro_iv);
                    int[] imageIds = new int[]{
                            R.drawable.detail_shuiping, R.drawable.detail_shuangyu, R.drawable.detail_muyang, R.drawable.detail_muniu, R.drawable.detail_shuangzi, R.drawable.detail_juxie,
                            R.drawable.detail_shizi, R.drawable.detail_yinv, R.drawable.detail_tiancheng, R.drawable.detail_tianxie, R.drawable.detail_sheshou, R.drawable.detail_shanyang
                    };       //detail icon
                    iv.setImageResource(imageIds[index]);
                    String star_all_degree = r.degreeAll;
                    String star_love_degree = r.degreeLove;
                    String star_friendship_degree = r.degreeFriendship;
                    String lucky_all = r.luckyAll;
                    String lucky_love = r.luckyLove;
                    String lucky_friendship = r.luckyFriendship;
                    // Each degree line joins a localized label and the raw value. A field absent
                    // from the JSON shows only the label, because HoroscopeResult defaults it to
                    // an empty string.
                    star_all_tv.setText(getResources().getString(R.string.horolucky_all) + star_all_degree);
                    star_love_tv.setText(getResources().getString(R.string.horolucky_love) + star_love_degree);
                    star_friendship_tv.setText(getResources().getString(R.string.horolucky_friendship) + star_friendship_degree);
                    lucky_all_tv.setText(lucky_all);
                    lucky_love_tv.setText(lucky_love);
                    lucky_friendship_tv.setText(lucky_friendship);
                }
            }
        }
    }

    /**
     * One row of the results asset, reduced to a match key (the sun distance alternatives, the
     * moon distance and the moon level) plus six display strings.
     */
    public static final class HoroscopeResult {
        private final int[] moonDistance;
        private final String degreeAll;
        private final String luckyAll;
        private final String degreeLove;
        private final String luckyLove;
        private final String degreeFriendship;
        private final String luckyFriendship;
        private final int[] sunDistances;

        public HoroscopeResult(JSONObject json) throws JSONException {
            // The value is discarded; the call only makes a row with a missing or non-numeric id
            // throw JSONException, which fails the parse.
            json.getLong("id");
            final String ss = json.getString("sun_distance");
            // sun_distance may list several values joined by "or". For example, "3 or 9" becomes
            // [3, 9] after trimming. A part that is not an integer becomes -1, which cannot equal
            // a scope counted from 1.
            String[] sss = ss.split("or");
            sunDistances = new int[sss.length];
            for (int i = 0; i < sss.length; i++) {
                try {
                    sunDistances[i] = Integer.parseInt(sss[i].trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    sunDistances[i] = -1;
                }
            }
            final String ms = json.getString("moon_distance");
            // moonDistance[0] stays 0 when there is no "(" or it is the first character, and
            // becomes -1 when the text before it is not numeric. For example, "4 (second)" gives
            // [4, 2].
            moonDistance = new int[2];
            int j = ms.indexOf("(");
            if (j > 0) {
                int md0 = -1;
                try {
                    md0 = Integer.parseInt(ms.substring(0, j).trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                moonDistance[0] = md0;
            }
            //first, second, third
            int md1 = -1;
            // The checks run in this order, so if a string contains several ordinals the first one
            // found in this order wins. If none is present the level is -1.
            if (ms.contains("first")) {
                md1 = 1;
            } else if (ms.contains("second")) {
                md1 = 2;
            } else if (ms.contains("third")) {
                md1 = 3;
            }
            moonDistance[1] = md1;
            // optString with a default turns every missing display field into an empty string
            // instead of failing the row.
            degreeAll = json.optString("degree_all", "");
            luckyAll = json.optString("lucky_all", "");
            degreeLove = json.optString("degree_love", "");
            luckyLove = json.optString("lucky_love", "");
            degreeFriendship = json.optString("degree_friendship", "");
            luckyFriendship = json.optString("lucky_friendship", "");
        }

        /**
         * Matches only when both moon values are equal and one of the sun alternatives equals
         * sunIndex. For example, sunDistances [3, 9] with moonDistance [4, 2] matches (9, 4, 2)
         * but not (9, 4, 3).
         */
        public final boolean matches(int sunIndex, int moonIndex, int moonLevel) {
            if (moonDistance[0] == moonIndex && moonDistance[1] == moonLevel) {
                for (int dis : sunDistances) {
                    if (dis == sunIndex) return true;
                }
            }
            return false;
        }
    }

    /**
     * Keeps the chart array, which is read once, and parsed results cached per language code, so
     * switching language loads the other file once and keeps both. currentResult holds the last
     * outcome of computeHoroscope, written on whichever thread calls it.
     */
    public static final class ChartViewModel extends ViewModel {
        public ListEntry<String[], HoroscopeResult> currentResult;
        private JSONArray chartData = null;
        private final HashMap<String, ArrayList<HoroscopeResult>> resultsByLanguage = new HashMap<>();

        /**
         * Loads horoscope data for the current language.
         */
        public static void loadData(ChartViewModel model, Context c) {
            model.loadLanguage(c, getLanguageCode());
        }

        private static String getLanguageCode() {
            String languageCode = Locale.getDefault().getLanguage();
            // Any language other than Japanese falls back to English: "ja" gives "ja" and "fr"
            // gives "en".
            return languageCode.startsWith("ja") ? "ja" : "en";
        }

        /**
         * Synchronized on the model, so loadData and computeHoroscope never read assets at the
         * same time. If the chart read fails, chartData stays null and the next call tries again.
         */
        private synchronized void loadLanguage(Context c, String language) {
            if (chartData == null) {
                chartData = readJsonArray(c, "horo_chart_all_json.txt");
            }
            if (TextUtils.equals("ja", language)) {
                if (!resultsByLanguage.containsKey("ja")) {
                    resultsByLanguage.put("ja", parseResults(c, "horo_result_json.txt"));
                }
            } else {
                if (!resultsByLanguage.containsKey("en")) {
                    resultsByLanguage.put("en", parseResults(c, "horo_result_json_en.txt"));
                }
            }
        }

        private static JSONArray readJsonArray(Context c, String fileName) {
            try {
                AssetManager am = c.getAssets();
                // Lines are joined without line breaks, which JSON tolerates because breaks may
                // only appear between tokens.
                BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                return new JSONArray(sb.toString());
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // Returns null on either a read or a parse failure.
            return null;
        }

        private static ArrayList<HoroscopeResult> parseResults(Context c, String fileName) {
            // If the read returned null, ja.length() throws and nothing is cached for that
            // language. A row that fails to parse is rethrown unchecked, so one bad row aborts the
            // whole file.
            JSONArray ja = readJsonArray(c, fileName);
            ArrayList<HoroscopeResult> results = new ArrayList<>(ja.length() + 1);
            for (int i = 0; i < ja.length(); i++) {
                try {
                    results.add(new HoroscopeResult(ja.getJSONObject(i)));
                } catch (JSONException je) {
                    throw new RuntimeException(je);
                }
            }
            return results;
        }

        /**
         * Finds horoscope data for a given date.
         */
        private String[] findHoroscope(String date) {
            String moonHoro = null;
            String sunHoro = null;
            int index = -1;
            // Scans rows in order and stops at the first row whose date matches.
            for (int i = 0; i < chartData.length(); i++) {
                try {
                    JSONObject jo = chartData.getJSONObject(i);
                    String dateString = jo.getString("date");
                    // Dates are compared only when their lengths agree. Each is then split into
                    // everything before its last four characters and its last two characters, so
                    // the century is ignored. For example, "05/03/2025" and "05/03/1925" both give
                    // "05/03/" and "25" and therefore match.
                    if (date.length() == dateString.length()) {
                        String date0 = date.substring(0, date.length() - 4);
                        String date1 = dateString.substring(0, dateString.length() - 4);
                        String year0 = date.substring(date.length() - 2);
                        String year1 = dateString.substring(dateString.length() - 2);
                        if (TextUtils.equals(date0, date1) && TextUtils.equals(year0, year1)) {
                            sunHoro = jo.getString("sunhoro");
                            moonHoro = jo.getString("moonhoro");
                            // Counts how many consecutive rows ending here share moonhoro, capped
                            // at 3. For example, a moonhoro sequence A, B, B gives 2 at the last
                            // row, and B, B, B gives 3.
                            if (i - 2 >= 0) {
                                String m1 = chartData.getJSONObject(i - 1).getString("moonhoro");
                                String m2 = chartData.getJSONObject(i - 2).getString("moonhoro");
                                if (moonHoro.equals(m1)) {
                                    if (moonHoro.equals(m2)) {
                                        index = 3;
                                    } else {
                                        index = 2;
                                    }
                                } else {
                                    index = 1;
                                }
                            } else {
                                // Row 0 gets level 1. Row 1 gets 1 if its moonhoro equals row 0's,
                                // and 2 otherwise.
                                if (i == 0) {
                                    index = 1;
                                } else if (moonHoro.equals(chartData.getJSONObject(0).getString("moonhoro"))) {
                                    index = 1;
                                } else {
                                    index = 2;
                                }
                            }
                            break;
                        }
                    }
                } catch (JSONException ignore) {
                    // A malformed row is logged and skipped, and the scan goes on.
                    ignore.printStackTrace();
                }
            }
            // Returns [sunhoro, moonhoro, level] only for a matched row with both names non-empty;
            // otherwise it returns null.
            if (index != -1 && !TextUtils.isEmpty(moonHoro) && !TextUtils.isEmpty(sunHoro)) {
                return new String[]{sunHoro, moonHoro, String.valueOf(index)};
            }
            return null;
        }

        /**
         * Checks if data is loaded for the current language.
         */
        public final boolean isLoaded() {
            return chartData != null && resultsByLanguage.containsKey(getLanguageCode());
        }

        /**
         * Computes a horoscope for a given index.
         */
        public final ListEntry computeHoroscope(int index, Context c) {
            // The language is read at call time, so if the locale changed after loadData,
            // loadLanguage below loads that language's file.
            String language = getLanguageCode();
            Calendar calendar = Calendar.getInstance();
            // Locale.ENGLISH keeps the digits ASCII, so the string compares with chart dates
            // whatever the device locale is.
            String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(calendar.getTime());
            try {
                loadLanguage(c, language);
                // A null return makes strings[0] throw; the catch below turns that into an entry
                // with a null result.
                String[] strings = findHoroscope(today);
                String sh = strings[0];
                String mh = strings[1];
                // sunIndex and moonIndex stay 0 when no name in this array matches.
                String[] names = c.getResources().getStringArray(R.array.horo_titles_chart_order);
                int moonRelativeScope = 0;
                int sunRelativeScope = 0;
                int sunIndex = 0, moonIndex = 0;
                for (int i = 0; i < names.length; i++) {
                    if (i == index) {//rise
                        // The start position is (index + 10) % 12, the same shift as the grid
                        // labels: position 0 gives 10, and position 3 gives 13, which is over 11,
                        // so it becomes 1.
                        moonRelativeScope = i + 10;
                        if (10 + i > 11) moonRelativeScope = i - 2;
                    }
                    if (sh.equals(names[i])) {
                        sunIndex = i;
                    }
                    if (mh.equals(names[i])) {
                        moonIndex = i;
                    }
                }
                // Counts a 1-based distance from the start position, wrapping past 12. With a
                // start of 10, sunIndex 11 gives 11 - 10 + 1 = 2, and sunIndex 2 gives 12 - 10 + 2
                // + 1 = 5.
                sunRelativeScope = sunIndex >= moonRelativeScope ? sunIndex - moonRelativeScope + 1 : 12 - moonRelativeScope + sunIndex + 1;
                // The same variable is reused for the moon's distance, so this line must run after
                // the sun line, which reads the start value.
                moonRelativeScope = moonIndex >= moonRelativeScope ? moonIndex - moonRelativeScope + 1 : 12 - moonRelativeScope + moonIndex + 1;
                final ArrayList<HoroscopeResult> results = resultsByLanguage.get(language);
                final int moonIndex2 = Integer.parseInt(strings[2]);
                // The first matching row wins, so the row order in the results asset settles any
                // overlap.
                for (HoroscopeResult r : results) {
                    if (r.matches(sunRelativeScope, moonRelativeScope, moonIndex2)) {
                        // The key array is [position, date, language]; the title listener and the
                        // detail fragment read position from first[0].
                        return currentResult = new ListEntry<>(new String[]{String.valueOf(index), today, language}, r);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // No match, or any exception above, still yields an entry whose key is set but whose
            // result is null.
            return currentResult = new ListEntry<>(new String[]{String.valueOf(index), today, language}, null);
        }
    }

    /**
     * Shows a spinner and a line of text built in code while the result for the position argument
     * is computed, then hands that result to DetailObserver.
     */
    public static class LoadingDialogFragment extends DialogFragment {
        public static final int DEFAULT_INDEX = 0;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
            final FragmentActivity context = requireActivity();

            // 根布局设置为水平排列
            LinearLayout mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置为水平排列

            // 安全边距：避免内容紧贴弹窗边缘
            int safeMargin = 30; // 单位：像素
            mainLayout.setPadding(safeMargin, safeMargin, safeMargin, safeMargin);

            // 内容水平居中（确保整体居中）
            mainLayout.setGravity(Gravity.CENTER);

            // 根布局自适应（宽高根据内容调整）
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,  // 宽度包裹内容
                    LinearLayout.LayoutParams.WRAP_CONTENT // 高度包裹内容
            );
            mainLayoutParams.gravity = Gravity.CENTER; // 确保根布局在弹窗中居中
            mainLayout.setLayoutParams(mainLayoutParams);

            // 进度条
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true); // 不确定模式
            // 进度条与文字间距（水平方向）
            progressBar.setPadding(0, 0, 30, 0); // 仅右侧留白
            progressBar.setLayoutParams(mainLayoutParams);

            // 文字
            TextView textView = new TextView(context);
            textView.setText(com.velbetro.sayhi.R.string.load_more);
            // setTextSize(float) takes scaled pixels, so the text follows the user's font scale.
            textView.setTextSize(20);
            // 文字自适应尺寸
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,  // 宽度包裹内容
                    LinearLayout.LayoutParams.WRAP_CONTENT // 高度包裹内容
            );
            textParams.gravity = Gravity.CENTER; // 文字自身居中
            textView.setLayoutParams(textParams);

            // 添加到根布局（水平顺序：进度条在前，文字在后）
            mainLayout.addView(progressBar);
            mainLayout.addView(textView);

            return mainLayout;
        }

        @Override
        public final void onViewCreated(View view, @Nullable Bundle inState) {
            // requireDialog throws if this fragment is not showing as a dialog.
            final Window win = requireDialog().getWindow();
            if (win != null) {
                WindowManager.LayoutParams params = win.getAttributes();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 动态包裹内容
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;  // 动态包裹内容
            }
            // requireArguments throws when no arguments were set; a missing EXTRA_INDEX reads as
            // 0.
            final int position = requireArguments().getInt(Intent.EXTRA_INDEX);
            final var activity = requireActivity();
            final MainActivity.ChartViewModel m = new ViewModelProvider(activity).get(MainActivity.ChartViewModel.class);
            // The LiveData starts with no value, so the observer fires only after postValue.
            final MutableLiveData<ListEntry> data = new MutableLiveData<>(); // nullable
            // postValue hands the result to the main thread. The observer receives it only while
            // the view lifecycle is at least started, and not at all once the view is destroyed.
            new Thread(() -> data.postValue(m.computeHoroscope(position, activity))).start();
            data.observe(getViewLifecycleOwner(), new DetailObserver(this, position));
        }
    }
}
