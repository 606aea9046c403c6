/*
 * Lets the user pick a school name by searching as they type, and returns the choice to the
 * caller. Each trimmed edit goes into the view model's query LiveData. A switchMap turns each
 * query into a one-shot LiveData holding a Pair of a status code and a list, answered from local
 * checks, a static cache or a background search. The activity observes that Pair, fills the
 * adapter, keeps code-1 results as suggestions and rebuilds the menu. Tapping a result, or typing
 * a suggestion exactly and pressing OK, finishes with RESULT_OK and the name in EXTRA_TEXT.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.request.ApiRequest;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import helpers.ClearTextListener;
import helpers.SearchTask;

import theme.DeviceInfo;
import theme.ThemeConfig;
import theme.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class SetSchoolActivity extends AppCompatActivity {

  /**
   * SEARCH VIEW MODEL
   */
  public static final class SchoolSearchViewModel extends ViewModel {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Static, so cached results outlive each view model and are shared by all instances in the
     * process. It is keyed by the trimmed query and also stores empty lists, so a query already
     * known to have no matches gets code 3 again without a new request.
     */
    private static HashMap<String, ArrayList<String>> cache = new HashMap<>();
    private final androidx.lifecycle.MutableLiveData<String> queryLiveData = new androidx.lifecycle.MutableLiveData<>();
    private final androidx.lifecycle.LiveData resultsLiveData;
    private String currentQuery;
    /**
     * Holds the results of the last code-1 answer, set by the activity's observer. A query that
     * exactly equals an entry here counts as a selection.
     */
    private ArrayList<String> suggestions = new ArrayList<>();

    public SchoolSearchViewModel() {
      // Status codes in the posted Pair are 1 for results, 2 when the query equals a suggestion, 3
      // for no matches, and 4 for an empty query or a failed request. The checks run in that
      // order, so typing a listed name exactly gives code 2 before the cache is consulted.
      // currentQuery is set first, so hasSelection and getSelectedSchool reflect the latest query
      // the mapping has seen.
      resultsLiveData = androidx.lifecycle.Transformations.switchMap(queryLiveData, query -> {
        currentQuery = query;
        final androidx.lifecycle.MutableLiveData res = new androidx.lifecycle.MutableLiveData<>();
        if (TextUtils.isEmpty(query)) {
          res.postValue(new androidx.core.util.Pair<>(4, new ArrayList<>()));
        } else if (containsSchool(query)) {
          res.postValue(new androidx.core.util.Pair<>(2, new ArrayList<>()));
        } else if (cache.containsKey(query)) {
          ArrayList<String> cached = cache.get(query);
          res.postValue(new androidx.core.util.Pair<>(cached.isEmpty() ? 3 : 1, cached));
        } else {
          // A fresh LiveData is returned for each query, and switchMap stops forwarding an older
          // one once a newer query arrives. This means a late answer for a superseded query is not
          // delivered. res is handed to the task so it can be answered asynchronously.
          AppConfig.executor.execute(new SearchTask(1, query, res));
        }
        return res;
      });
    }

    /**
     * Answers by postValue, which may be called from any thread. A non-zero getJSONResult, or a
     * body without r equal to 0 (a missing r reads as 888) and an array d, gives code 4. That
     * failure is not cached, so the same query is requested again next time.
     */
    public static void fetchSchools(String query, androidx.lifecycle.MutableLiveData res) {
      UniversityRequest ar = new UniversityRequest(query);
      if (ar.getJSONResult() != 0) {
        res.postValue(new androidx.core.util.Pair<>(4, new ArrayList<>()));
        return;
      }
      JSONArray arr;
      ArrayList<String> items = null;
      if (ar.response != null
          && ar.response.optInt("r", 888) == 0
          && (arr = ar.response.optJSONArray("d")) != null) {
        ArrayList<String> list = new ArrayList<>();
        String s;
        for (int i = 0; i < arr.length(); i++) {
          // Missing or empty entries are dropped. For example, d = ["A", "", "B"] gives [A, B] and
          // code 1, while d = [""] gives an empty list, code 3, and a cached empty entry.
          s = arr.optString(i, "");
          if (!TextUtils.isEmpty(s)) {
            list.add(s);
          }
        }
        items = list;
      }
      if (items == null) {
        res.postValue(new androidx.core.util.Pair<>(4, new ArrayList<>()));
      } else {
        if (items.size() == 0) {
          res.postValue(new androidx.core.util.Pair<>(3, new ArrayList<>()));
          cache.put(query, items);
        } else {
          cache.put(query, items);
          res.postValue(new androidx.core.util.Pair<>(1, items));
        }
      }
    }

    /**
     * Matches with List.indexOf, so the comparison is exact and case-sensitive. A null or empty
     * input is never a match.
     */
    private boolean containsSchool(String input) {
      if (TextUtils.isEmpty(input)) {
        return false;
      }
      return suggestions.indexOf(input) >= 0;
    }

    /**
     * Returns "" instead of null when there is no match, and callers test the result with
     * TextUtils.isEmpty.
     */
    public final String getSelectedSchool() {
      if (containsSchool(currentQuery)) {
        return currentQuery;
      }
      return "";
    }

    public final androidx.lifecycle.MutableLiveData<String> getQueryLiveData() {
      return queryLiveData;
    }

    public final androidx.lifecycle.LiveData getResultsLiveData() {
      return resultsLiveData;
    }

    public final boolean hasSelection() {
      return containsSchool(currentQuery);
    }

    /**
     * setValue must run on the main thread. Here the callers are the text watcher and onCreate.
     */
    public final void setQuery(String query) {
      queryLiveData.setValue(query);
    }

    /**
     * Keeps the caller's list by reference. The same list object is also held by the adapter and,
     * for fetched results, by the cache.
     */
    public final void setSuggestions(ArrayList<String> suggestions) {
      this.suggestions = suggestions;
    }
  }

  /**
   * API
   */
  private static final class UniversityRequest extends ApiRequest {

    /**
     * The query is URL-encoded as UTF-8 and stored in the request field d. If encoding fails, the
     * stack trace is printed and d is left unset.
     */
    public UniversityRequest(String query) {
      super(false, true);
      try {
        request.put("d", URLEncoder.encode(query, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    @Override
    protected String getRequestURL() {
      return AppConfig.server("https://api.example/g/university");
    }
  }

  /**
   * An empty type. The adapter stores its listener as this type and casts it back to reach the
   * activity.
   */
  interface SchoolClickListener {

  }

  /**
   * VIEW HOLDER
   */

  static final class SchoolViewHolder extends RecyclerView.ViewHolder {

    private final TextView label;

    /**
     * Looks up android.R.id.text1 because the adapter inflates
     * android.R.layout.simple_list_item_1. A theme text colour of 0 is treated as unset and leaves
     * the default colour. Any exception while reading theme colours is printed and ignored.
     */
    public SchoolViewHolder(View root) {
      super(root);
      TextView label = root.findViewById(android.R.id.text1);
      this.label = label;
      root.setBackgroundResource(R.drawable.bkg_lv_selected);
      DeviceInfo.styleListItem(root);
      HashMap<String, Drawable> drawables = ViewHelper.drawableCache;
      ThemeConfig config = DeviceInfo.theme;
      if (config != null) {
        try {
          final ThemeConfig.ThemeColors cc = config.getColors();
          if (cc != null) {
            if (cc.textColor != 0){
              label.setTextColor(cc.textColor);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }
  }

  /**
   * ADAPTER
   */
  static final class SchoolListAdapter extends RecyclerView.Adapter<SchoolViewHolder> {

    private final LayoutInflater inflater;
    private final SchoolClickListener listener;
    private ArrayList<String> items = new ArrayList<>();
    /**
     * False while the list shows a status row, such as the no-data message or the matched
     * selection, so taps on those rows do nothing.
     */
    private boolean clickable = true;

    public SchoolListAdapter(Activity activity, SendVideoToBuddyTask listener) {
      this.inflater = LayoutInflater.from(activity);
      this.listener = listener;
    }

    /**
     * getAdapterPosition is negative when the holder is no longer bound, for example during a data
     * change. Such taps are dropped, as are taps on non-clickable rows or with no listener.
     * Otherwise the tapped name goes to the activity's setResult(String), which closes the screen.
     */
    public static void handleItemClick(SchoolListAdapter adapter, SchoolViewHolder holder) {
      int position;
      if ((position = holder.getAdapterPosition()) < 0 || !adapter.clickable
          || adapter.listener == null) {
        return;
      }
      String s = adapter.items.get(position);
      ((SetSchoolActivity) ((SendVideoToBuddyTask) adapter.listener).activity).setResult(s);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public SchoolViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
      View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
      SchoolViewHolder holder = new SchoolViewHolder(view);
      view.setOnClickListener(v -> handleItemClick(this, holder));
      return holder;
    }

    @Override
    public void onBindViewHolder(SchoolViewHolder holder, int position) {
      holder.label.setText(items.get(position));
    }

    /**
     * Replaces the list reference instead of copying it, then redraws every row with
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<String> items, boolean clickable) {
      this.items = items;
      this.clickable = clickable;
      notifyDataSetChanged();
    }
  }

  public static final int DEFAULT_VALUE = 0;
  private SchoolSearchViewModel viewModel;
  private String referrer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.setLightStatusBar(this, false);
    setContentView(R.layout.activity_set_school);
    DeviceInfo.styleRoot(findViewById(R.id.total));
    ViewHelper.styleBackground(findViewById(android.R.id.background));

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Obtained through ViewModelProvider, so it survives configuration changes together with its
    // current query and suggestions.
    viewModel = new ViewModelProvider(this).get(SchoolSearchViewModel.class);
    RecyclerView recyclerView = findViewById(android.R.id.list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    EditText et = findViewById(R.id.et);
    ViewHelper.styleInput(et);
    et.requestFocus();
    et.selectAll();
    AppUtils.showKeyboard(this, et);

    SchoolListAdapter adapter = new SchoolListAdapter(this, new SendVideoToBuddyTask(this));
    recyclerView.setAdapter(adapter);

    // Code 2 shows the matched name as the only row, which cannot be tapped, and code 4 clears the
    // list. For example, with results [Alpha High, Beta College], typing Beta College gives code
    // 2, that single row, and the OK action. invalidateOptionsMenu after every answer makes
    // onCreateOptionsMenu re-check hasSelection.
    viewModel.getResultsLiveData().observe(this,
        value -> {
          androidx.core.util.Pair res = (androidx.core.util.Pair) value;
          if ((Integer) res.first == 1) {
            ArrayList<String> items = (ArrayList<String>) res.second;
            adapter.setItems(items, true);
            viewModel.setSuggestions(items);
          } else {
            int errType = (Integer) res.first;
            if (errType == 4) {
              adapter.setItems(new ArrayList<>(), false);
            } else if (errType == 3) {
              ArrayList<String> items = new ArrayList<>();
              items.add(getString(R.string.error_no_data));
              adapter.setItems(items, false);
            } else if (errType == 2) {
              ArrayList<String> items = new ArrayList<>();
              if (!TextUtils.isEmpty(viewModel.getSelectedSchool())) {
                items.add(viewModel.getSelectedSchool());

              }
              adapter.setItems(items, false);
            }
          }
          invalidateOptionsMenu();
        }
    );

    ImageView clearBtn = findViewById(R.id.clear_text);
    if (!AppUtils.isNightMode(getResources().getConfiguration())) {
      clearBtn.setColorFilter(ViewHelper.getTintColor(this));
    }
    DeviceInfo.styleEditText(this, et);

    viewModel.getQueryLiveData().observe(this, new QueryObserver(this, adapter, clearBtn));

    // The caller's EXTRA_TEXT serves both as the field hint and as the referrer sent back in
    // EXTRA_REFERRER. A missing value becomes "", so later checks see an empty string and not
    // null.
    referrer = getIntent().getStringExtra(Intent.EXTRA_TEXT);
    if (TextUtils.isEmpty(referrer)) {
      et.setHint(R.string.dt_school);
      referrer = "";
    } else {
      et.setHint(referrer);
    }

    et.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      @Override
      public void afterTextChanged(Editable arg0) {
        viewModel.setQuery(arg0.toString().trim());
      }
    });
    clearBtn.setOnClickListener(new ClearTextListener(et, 2));
    // Seeds the search with the field's current text, because the watcher only fires on later
    // edits. An empty field gives code 4 and an empty list.
    viewModel.setQuery(et.getText().toString().trim());
  }

  /**
   * Overloads Activity.setResult. An empty name is ignored and the screen stays open.
   */
  void setResult(final String result) {
    if (!TextUtils.isEmpty(result)) {
      Intent intent = new Intent();
      intent.putExtra(Intent.EXTRA_TEXT, result);
      if (!TextUtils.isEmpty(referrer)) {
        intent.putExtra(Intent.EXTRA_REFERRER, referrer);
      }
      setResult(RESULT_OK, intent);
      androidx.core.app.ActivityCompat.finishAfterTransition(SetSchoolActivity.this);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Menu id 1 is the OK action, handled in onOptionsItemSelected.
    if (viewModel.hasSelection()) {
      menu.add(Menu.NONE, 1, Menu.NONE, R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      androidx.core.app.ActivityCompat.finishAfterTransition(SetSchoolActivity.this);
      return true;
    } else if (item.getItemId() == 1) {
      // Re-reads the selection when OK is tapped. If the query no longer matches a suggestion, the
      // tap is consumed without closing the screen.
      final String result = viewModel.getSelectedSchool();
      if (TextUtils.isEmpty(result)){
        return true;
      }
      Intent intent = new Intent();
      intent.putExtra(Intent.EXTRA_TEXT, result);
      if (!TextUtils.isEmpty(referrer)) {
        intent.putExtra(Intent.EXTRA_REFERRER, referrer);
      }
      setResult(RESULT_OK, intent);
      androidx.core.app.ActivityCompat.finishAfterTransition(SetSchoolActivity.this);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
