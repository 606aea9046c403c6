/*
 * Runs a GIF picker with a search page that pages through a web GIF API, plus a recent list and a
 * favourite list kept in a SQLite table whose name comes from an app preference. SearchFragment
 * turns each query into a [query, position] pair, fetches pages with searchGifs on
 * AppConfig.executor, and appends them to a GifAdapter grid; reaching the last cell asks for the
 * next page. HotlistFragment observes one of GifViewModel's two LiveData lists, which GifStore
 * fills. Every add or remove writes the table and then posts a fresh copy of the list.
 * GifViewModel is shared per activity and opens its table asynchronously, so list changes are
 * dropped until both the table and the list are loaded. GifPreviewModel downloads one GIF for a
 * preview and edits favourites directly, then signals the lists through the static
 * favouriteChanged flag.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;

import common.utils.AppUtils;
import common.utils.DensityUtils;

import common.customview.CustomAlertBuilder;
import common.customview.CustomAlertBuilder;

import me.DatabaseHelper;

import theme.DeviceInfo;

import androidx.core.util.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TenorGifHelper {

    /**
     * Runs the capped add and then dismisses the given dialog whichever toast was shown.
     */
    public static void addFavouriteAndDismiss(Activity activity, GifViewModel gifViewModel, GifItem entry, AlertDialog dialog) {
        TenorGifHelper.addFavouriteChecked(activity, gifViewModel, entry);
        dialog.dismiss();
    }

    public static void addFavourite(Activity activity, GifViewModel gifViewModel, GifItem entry) {
        TenorGifHelper.addFavouriteChecked(activity, gifViewModel, entry);
    }

    static void addFavouriteFromActivity(FragmentActivity mainActivity, GifViewModel gifViewModel, GifItem entry) {
        TenorGifHelper.addFavouriteChecked(mainActivity, gifViewModel, entry);
    }

    /**
     * Reads the favourite list currently held in GifViewModel. A null value means loadFavourites
     * has not posted yet, so the user is told to try later. A list of 40 or more is refused; for
     * example, a 41st favourite gets the error toast. This literal limit is separate from
     * MAX_RECENT_COUNT, which only trims the recent list. Otherwise setFavourite queues the
     * insert, and the success toast appears at once, before the table is written.
     */
    private static void addFavouriteChecked(Activity activity, GifViewModel gifViewModel, GifItem entry) {
        ArrayList<GifItem> fs = gifViewModel.getList(GifViewModel.TYPE_FAV).getValue();
        if (fs != null) {
            if (fs.size() >= 40) {
                AppUtils.showToast(R.string.error_invalid, activity);
            } else {
                gifViewModel.setFavourite(entry, true);
                AppUtils.showToast(R.string.action_add_favourite, activity);
            }
        } else {
            AppUtils.showToast(R.string.error_try_later, activity);
        }
    }

    /**
     * Holds the state of one preview screen: the locally cached file for one GIF URL and the
     * stored item for it, if any. Instances are built through Factory because the constructor
     * needs the URL.
     */
    public static final class GifPreviewModel extends AndroidViewModel {


        /**
         * Null until loadPreview assigns it on the executor thread; toggleFavourite does nothing
         * while it is null.
         */
        private GifStore db = null;
        /**
         * Holds the pair (cached file, item) after a successful load, or (null, null) after a
         * failed download.
         */
        private MutableLiveData<Pair<File, GifItem>> previewLive = new MutableLiveData<>();

        public GifPreviewModel(Application application, String value) {
            super(application);
            // The load blocks on Glide futures, so it is handed to the executor instead of running
            // on the thread that creates the model.
            AppConfig.executor.execute(() -> loadPreview(this, application, value));
        }

        public static void loadPreview(GifPreviewModel gifPreviewModel, Application application, String value) {
            MutableLiveData<Pair<File, GifItem>> previewLive2 = gifPreviewModel.previewLive;
            // Constructing the store creates the table if it is absent. The table name is the
            // prefix plus the preference value; for example, a value of 12 gives table gif12.
            gifPreviewModel.db = new GifStore(
                    DatabaseHelper.getInstance(application).getReadableDatabase(),
                    GIF_PREFIX_TABLE_NAME + AppPrefs.getHiNo(gifPreviewModel.getApplication()));
            try {
                // submit().get() blocks until Glide has the file in its disk cache; clearing the
                // target afterwards releases Glide's request while the returned File stays usable.
                com.bumptech.glide.request.FutureTarget<File> fileTarget = com.bumptech.glide.Glide.with(application).asFile().load(value).submit();
                File f = fileTarget.get();
                com.bumptech.glide.Glide.with(application).clear(fileTarget);
                GifItem image = null;
                SparseArray<GifItem> map = gifPreviewModel.db.findByUrl(value);
                // With no stored row for this URL, the GIF is decoded once only to learn its size,
                // and the new item keeps rowId -1 with empty id and url.
                if (map.size() == 0) {
                    com.bumptech.glide.request.FutureTarget<com.bumptech.glide.load.resource.gif.GifDrawable> gifTarget = com.bumptech.glide.Glide.with(application).asGif().load(value).submit();
                    com.bumptech.glide.load.resource.gif.GifDrawable drawable = gifTarget.get();
                    image = new GifItem(value, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    com.bumptech.glide.Glide.with(application).clear(gifTarget);
                } else {
                    // A favourite row wins, so turning the favourite off can delete it by rowId. A
                    // recent-only row gets rowId -1, so the preview shows it as not a favourite,
                    // and turning the favourite on inserts a new row instead of touching the
                    // recent one.
                    image = map.get(GifViewModel.TYPE_FAV);
                    if (image == null) {
                        image = map.get(GifViewModel.TYPE_RECENT);
                        image.rowId = -1;
                    }

                }
                // Success posts the pair and returns, which skips the failure post below.
                previewLive2.postValue(new Pair<>(f, image));
                return;
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reached only after an ExecutionException or InterruptedException from a Glide
            // future; observers receive (null, null).
            previewLive2.postValue(new Pair<>(null, null));
        }

        public final MutableLiveData getPreview() {
            return previewLive;
        }

        /**
         * Shared by every preview model: set after any favourite change here, then read and
         * cleared by HotlistFragment.onResume to reload the favourite list, because these writes
         * bypass GifViewModel.
         */
        public static boolean favouriteChanged;

        public final void toggleFavourite(GifItem entry, boolean fav) {
            if (db == null) {
                return;
            }
            AppConfig.executor.execute(() -> updateFavourite(this, fav, entry));
        }

        /**
         * Turning a favourite on inserts a TYPE_FAV row and stores its id on the entry. Turning it
         * off deletes the row by the entry's rowId and resets the id to -1, so rowId >= 0 is what
         * marks the entry as a favourite. The entry object is changed in place and reposted with
         * the same file.
         */
        public static void updateFavourite(GifPreviewModel gifPreviewModel, boolean favorite, GifItem entry) {

            if (favorite) {
                long id = gifPreviewModel.db.insert(entry, GifViewModel.TYPE_FAV);
                entry.rowId = id;
            } else {
                gifPreviewModel.db.deleteById(entry.rowId);
                entry.rowId = -1;
            }
            favouriteChanged = true;

            // 更新之前保存的文件(其实是本地缓存文件)
            MutableLiveData<Pair<File, GifItem>> previewLive2 = gifPreviewModel.previewLive;
            Pair<File, GifItem> value = previewLive2.getValue();
            // 通知 activity entry changed
            previewLive2.postValue(new Pair<>(value.first, entry));
        }

        /**
         * Lets ViewModelProvider build a GifPreviewModel with a URL argument, which the default
         * factory cannot supply.
         */
        public static final class Factory implements ViewModelProvider.Factory {
            private final Application application;
            private final String url;

            public Factory(Application application, String url) {
                this.application = application;
                this.url = url;
            }

            /**
             * The CreationExtras variant ignores the extras and delegates to the one-argument
             * create.
             */
            @Override
            public final ViewModel create(Class modelClass, androidx.lifecycle.viewmodel.CreationExtras extras) {
                return create(modelClass);
            }

            @SuppressWarnings("unchecked")
            @Override
            public final <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new GifPreviewModel(application, url);
            }
        }
    }

    /**
     * Holds a query string scoped to an activity; get3 returns the same instance for the same
     * activity.
     */
    public static final class QueryModel extends ViewModel {

        public final MutableLiveData<String> query = new MutableLiveData<>();


        public static QueryModel get3(FragmentActivity a) {
            ViewModelProvider provider = new ViewModelProvider(a);
            return provider.get(QueryModel.class);
        }
    }

    /**
     * Shared by the fragments of one activity. Keeps the favourite and recent lists as LiveData
     * keyed by type. Each list value stays null until openDatabase posts it from the table. Every
     * change writes the table on the executor and then posts a new ArrayList, so the list an
     * adapter currently holds is never modified.
     */
    public static final class GifViewModel extends AndroidViewModel {

        /**
         * These values are stored in the table's type column. They are distinct from the
         * HotlistFragment tab types 2 (favourites) and 3 (recent).
         */
        public static final int TYPE_FAV = 1;
        public static final int TYPE_RECENT = 0;
        /**
         * Set on the executor thread by openDatabase; updateListEntry silently ignores changes
         * while it is null.
         */
        private GifStore db = null;
        private final SparseArray<MutableLiveData<ArrayList<GifItem>>> listsByType = new SparseArray<>();

        /**
         * Returns null for any type other than TYPE_FAV or TYPE_RECENT.
         */
        public final MutableLiveData<ArrayList<GifItem>> getList(int type) {
            return listsByType.get(type);
        }

        /**
         * Carries the search text; SearchFragment's mediator listens to it and starts a new search
         * for each value.
         */
        private final MutableLiveData<String> queryLive = new MutableLiveData<>();

        public GifViewModel(Application application) {
            super(application);
            listsByType.put(TYPE_FAV, new MutableLiveData<>());
            listsByType.put(TYPE_RECENT, new MutableLiveData<>());

            AppConfig.executor.execute(() -> openDatabase(this, application));
        }

        /**
         * Uses AndroidViewModelFactory because the constructor needs the Application; scoping to
         * the activity gives the search and hot-list fragments one shared instance.
         */
        public static GifViewModel get2(FragmentActivity activity) {
            return new ViewModelProvider(activity,
                    new ViewModelProvider.AndroidViewModelFactory(activity.getApplication())).get(GifViewModel.class);
        }

        public final MutableLiveData getQueryLive() {
            return queryLive;
        }

        public final void setFavourite(GifItem entry, boolean fav) {
            updateListEntry(entry, fav, TYPE_FAV);
        }

        public final void setRecent(GifItem entry, boolean recent) {
            updateListEntry(entry, recent, TYPE_RECENT);
        }

        /**
         * Captures the list as it is now and hands it to a worker, which posts a copy. An insert
         * is skipped when the first entry already has the same id, so picking the same GIF twice
         * in a row changes nothing. A removal is skipped when the list holds no entry with an
         * equal previewUrl. Both kinds of change are dropped until the list and the store are
         * loaded.
         */
        private void updateListEntry(GifItem entry, boolean insertOrRemove, int type) {
            MutableLiveData<ArrayList<GifItem>> liveData = listsByType.get(type);
            ArrayList<GifItem> oldList = liveData.getValue();
            if (oldList == null || db == null) {
                return;
            }
            if (insertOrRemove) {
                // insert
                // 检测第一个entry是不是同样项
                if (oldList.size() > 0) {
                    if (TextUtils.equals(oldList.get(0).id, entry.id)) {
                        return;
                    }
                }
                AppConfig.executor.execute(() -> addToHistory(this, entry, type, oldList, liveData));
            } else {
                // delete
                if (!oldList.contains(entry)) {
                    return;
                }
                AppConfig.executor.execute(() -> removeFromList(this, entry, type, oldList, liveData));
            }
        }

        /**
         * A known rowId deletes exactly that row; otherwise every row of this type with the same
         * thumbnail URL is deleted. The posted copy drops the first item with an equal previewUrl.
         */
        public static void removeFromList(GifViewModel gifViewModel, GifItem entry, int type, ArrayList<GifItem> oldList, MutableLiveData<ArrayList<GifItem>> liveData) {
            if (entry.rowId >= 0) {
                gifViewModel.db.deleteById(entry.rowId);
            } else {
                gifViewModel.db.deleteByUrl(type, entry.previewUrl);
            }
            ArrayList<GifItem> newList = new ArrayList<>(oldList);
            newList.remove(entry);
            liveData.postValue(newList);
        }

        /**
         * Deleting rows with the same thumbnail and type before inserting keeps one row per URL
         * per type. The fresh row's current time makes it sort first under "o DESC". An entry that
         * already has a row id, for example a favourite being added to recent, is copied so that
         * the other list's object keeps its own id.
         */
        public static void addToHistory(GifViewModel gifViewModel, GifItem entry, int type, ArrayList<GifItem> oldList, MutableLiveData<ArrayList<GifItem>> liveData) {
            gifViewModel.db.deleteByUrl(type, entry.previewUrl);
            long id = gifViewModel.db.insert(entry, type);
            if (entry.rowId >= 0) {
                entry = new GifItem(entry);
            }
            entry.rowId = id;
            ArrayList<GifItem> newList = new ArrayList<>(oldList);
            // Removes the older equal item (same previewUrl) before putting the entry at the head,
            // so the entry moves to the front instead of appearing twice.
            newList.remove(entry);
            newList.add(0, entry);
            // just keep MAX_RECENT_COUNT
            if (newList.size() > MAX_RECENT_COUNT && type == TYPE_RECENT) {
                while (newList.size() > MAX_RECENT_COUNT) {
                    GifItem old = newList.remove(newList.size() - 1);
                    if (old.rowId >= 0) {
                        gifViewModel.db.deleteById(old.rowId);
                    } else {
                        gifViewModel.db.deleteByUrl(type, old.previewUrl);
                    }
                }
            }
            liveData.postValue(newList);
        }

        /**
         * Builds the store, which creates the table if needed, and only then queues the two loads,
         * so both of them see db set. Each load posts its list, which is what lets updateListEntry
         * start acting.
         */
        public static void openDatabase(GifViewModel gifViewModel, Application application) {
            gifViewModel.db = new GifStore(
                    DatabaseHelper.getInstance(application).getReadableDatabase(),
                    GIF_PREFIX_TABLE_NAME + AppPrefs.getHiNo(gifViewModel.getApplication()));
            AppConfig.executor.execute(() -> loadFavourites(gifViewModel));
            AppConfig.executor.execute(() -> {
                // load recent history
                if (gifViewModel.db != null) {
                    ArrayList<GifItem> items = gifViewModel.db.loadByType(TYPE_RECENT);
                    MutableLiveData<ArrayList<GifItem>> liveData = gifViewModel.listsByType.get(TYPE_RECENT);
                    liveData.postValue(items);
                }
            });
        }

        /**
         * Needed after GifPreviewModel writes favourites straight into the table, because those
         * writes do not pass through this model's list.
         */
        public final void reloadFavourites() {
            AppConfig.executor.execute(() -> loadFavourites(this));
        }

        public static void loadFavourites(GifViewModel gifViewModel) {
            if (gifViewModel.db != null) {
                ArrayList<GifItem> items = gifViewModel.db.loadByType(TYPE_FAV);
                MutableLiveData<ArrayList<GifItem>> liveData = gifViewModel.listsByType.get(TYPE_FAV);
                liveData.postValue(items);
            }
        }

        /**
         * postValue lets this be called from any thread; the mediator receives the value on the
         * main thread.
         */
        public final void setQuery(String query) {
            queryLive.postValue(query);
        }

        @Override
        protected final void onCleared() {
        }
    }

    /**
     * GifAdapter calls this each time its last position is bound.
     */
    interface LoadMoreListener {
        void onLoadMore();
    }

    interface GifClickListener {
        void onGifSelected(GifItem entry);
    }

    interface GifLongClickListener {
        void onGifLongSelected(GifItem entry);
    }

    /**
     * The inflated item view itself must be an ImageView, because it is cast directly.
     */
    public static final class GifViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;

        public GifViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }

    }

    /**
     * Shows GIF thumbnails in fixed-width columns. Each cell's height follows the GIF's aspect
     * ratio, and click callbacks receive the GifItem at the clicked position.
     */
    public static final class GifAdapter extends RecyclerView.Adapter {
        private final GifLongClickListener longClickListener;
        private final GifClickListener clickListener;
        private final LayoutInflater inflater;

        /**
         * Replaced by reference in setGifs, not copied, so the adapter shows whatever list the
         * caller passes in.
         */
        private ArrayList<GifItem> gifs = new ArrayList<>();
        private LoadMoreListener loadMoreListener = null;
        private final int columnWidth;

        public final void setLoadMoreListener(LoadMoreListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }

        public GifAdapter(FragmentActivity activity, int columnWidth,
                          GifLongClickListener longClickListener, GifClickListener clickListener) {
            inflater = LayoutInflater.from(activity);
            this.columnWidth = columnWidth;
            this.longClickListener = longClickListener;
            this.clickListener = clickListener;
            // The stable ids are simply the positions (see getItemId).
            setHasStableIds(true);
        }

        public final void setGifs(ArrayList<GifItem> gifs2) {
            gifs = gifs2;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.stub_image_view, parent, false);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // A starting height of 80 dp; onBindViewHolder overwrites it with the item's
            // displayHeight.
            lp.height = DensityUtils.dpToPx(80, parent.getContext());
            GifViewHolder holder = new GifViewHolder(v);
            // The listeners are attached once per holder and look up the position only when
            // clicked, so a recycled holder reports the item it shows at that moment.
            v.setOnClickListener(clicked -> dispatchClick(this, holder));
            v.setOnLongClickListener(clicked -> {
                dispatchLongClick(this, holder);
                return true;
            });
            return holder;
        }

        public static void dispatchLongClick(GifAdapter adapter, GifViewHolder holder) {
            // getAdapterPosition is -1 while the holder is being removed or its position is not
            // yet known; such clicks are ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && adapter.longClickListener != null) {
                adapter.longClickListener.onGifLongSelected(adapter.gifs.get(adapterPosition));
            }
        }

        public static void dispatchClick(GifAdapter adapter, GifViewHolder holder) {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && adapter.clickListener != null) {
                adapter.clickListener.onGifSelected(adapter.gifs.get(adapterPosition));
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GifViewHolder gvh = (GifViewHolder) holder;
            GifItem entry = gifs.get(position);
            // The height is computed once and cached on the item. Multiplying before dividing
            // keeps integer precision: with a column 360 px wide and a 220x124 GIF, 360*124/220 =
            // 202 px. An unknown width falls back to 80 raw pixels, not 80 dp.
            if (entry.displayHeight <= 0) {
                if (entry.width > 0) {
                    entry.displayHeight = columnWidth * entry.height / entry.width;
                } else {
                    entry.displayHeight = 80;
                }
            }
            ImageView imageView = gvh.imageView;
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = entry.displayHeight;
            imageView.setLayoutParams(lp);
            // A grey background fills the cell until Glide has drawn the thumbnail.
            imageView.setBackgroundColor(0xff888888);
            com.bumptech.glide.Glide.with(imageView).load(entry.previewUrl).into(imageView);
            // 加载更多
            if (position == gifs.size() - 1) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }

        }


    }

    /**
     * Wraps one table through synchronous SQLiteDatabase calls, so callers run it on the executor.
     * Rows are keyed by _id and ordered by the o timestamp.
     */
    public static final class GifStore {
        private final String innerTableName;
        private final SQLiteDatabase db;

        public GifStore(SQLiteDatabase database, String tableName) {
            db = database;
            innerTableName = tableName;
            // "if not exists" makes repeated construction harmless, which matters because
            // GifViewModel and each GifPreviewModel all build their own store. The plus column is
            // never written by insert.
            final String sql = "create table if not exists " + tableName + "(" +
                    "_id integer primary key," +
                    "tid text," +       // tenor_id
                    "type tinyint," +       // type (fav or recent)
                    "tu text," +        // thumb_url
                    "u text," +         // gif url
                    "w integer," +      // width
                    "h integer," +      // height
                    "o integer," +      // created time
                    "plus text" +       // optional extra data
                    ")";
            database.execSQL(sql);
        }

        /**
         * Returns the new _id, or -1 if SQLite could not insert the row. The o column takes the
         * current time in milliseconds, which the loaders sort on.
         */
        public final long insert(GifItem gif, int type) {
            ContentValues cv = new ContentValues();
            cv.put("tid", gif.id);
            cv.put("type", type);
            cv.put("tu", gif.previewUrl);
            cv.put("u", gif.url);
            cv.put("w", gif.width);
            cv.put("h", gif.height);
            cv.put("o", System.currentTimeMillis());
            return db.insert(innerTableName, null, cv);
        }

        /**
         * Finds the entries with the given thumbnail url.
         *
         * @return the entries keyed by type
         */
        public final SparseArray<GifItem> findByUrl(String url) {
            final String where = "tu=?";
            final String[] whereArgs = {url};
            final String orderBy = "o DESC";
            Cursor cursor = db.query(innerTableName, null, where,
                    whereArgs, null, null, orderBy);
            // Rows arrive newest first, and put replaces an earlier value for the same type, so
            // when several rows share a URL and type the oldest one is kept. Rows of other types
            // are skipped.
            SparseArray<GifItem> map = new SparseArray<>(3);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        if (type == GifViewModel.TYPE_FAV) {
                            GifItem entry = new GifItem(cursor);
                            map.put(type, entry);
                        } else if (type == GifViewModel.TYPE_RECENT) {
                            GifItem entry = new GifItem(cursor);
                            map.put(type, entry);
                        }
                    }
                }
                cursor.close();
            }
            return map;
        }

        /**
         * Returns the rows of one type, newest first; the list is empty when the type has none.
         */
        public final ArrayList<GifItem> loadByType(int type) {
            final String where = "type=?";
            final String[] whereArgs = {String.valueOf(type)};
            final String orderBy = "o DESC";
            Cursor cursor = db.query(innerTableName, null, where,
                    whereArgs, null, null, orderBy);
            ArrayList<GifItem> list = new ArrayList<>();
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        GifItem entry = new GifItem(cursor);
                        list.add(entry);
                    }
                }
                cursor.close();
            }
            return list;
        }

        /**
         * Matches on the thumbnail column tu together with the type, so the same URL stored under
         * the other type is left alone.
         */
        public final void deleteByUrl(int type, String url) {
            String where = "tu=? and type=?";
            final String[] whereArgs = {url, String.valueOf(type)};
            db.delete(innerTableName, where, whereArgs);
        }

        public final void deleteById(long rowId) {
            String where = "_id=?";
            final String[] whereArgs = {String.valueOf(rowId)};
            db.delete(innerTableName, where, whereArgs);
        }
    }

    /**
     * Equality and hash use previewUrl alone, so list contains and remove match an item with the
     * same thumbnail even when its rowId or id differs.
     */
    public static final class GifItem {
        public final String id;
        public final String previewUrl;
        public final String url;
        public final int width;
        public final int height;
        /**
         * -1 means no known table row; both the list code and the preview branch on rowId >= 0.
         */
        public long rowId = -1;
        /**
         * -1 until GifAdapter first binds the item and computes a height from the column width.
         */
        public int displayHeight = -1;


        /**
         * Reads the first media entry: its tinygif URL becomes the preview, and its gif URL and
         * dims become the full image. For example, "dims":[498,280] gives width 498 and height
         * 280. Any missing field throws JSONException, which GifPage catches per result.
         */
        public GifItem(JSONObject result) throws JSONException {
            id = result.getString("id");
            previewUrl = result.getJSONArray("media")
                    .getJSONObject(0)
                    .getJSONObject("tinygif")
                    .getString("url");
            JSONObject imageObject = result.getJSONArray("media")
                    .getJSONObject(0)
                    .getJSONObject("gif");
            url = imageObject.getString("url");
            JSONArray hwArray = imageObject.getJSONArray("dims");
            width = hwArray.getInt(0);
            height = hwArray.getInt(1);
        }

        /**
         * The copy leaves rowId and displayHeight at -1, so it can take a new row id without
         * changing the source item.
         */
        public GifItem(GifItem entry) {
            id = entry.id;
            previewUrl = entry.previewUrl;
            url = entry.url;
            width = entry.width;
            height = entry.height;
        }

        /**
         * Used for a previewed URL that has no stored row: the URL serves as the preview, and id
         * and url stay empty.
         */
        public GifItem(String url, int width, int height) {
            id = "";
            previewUrl = url;
            this.width = width;
            this.height = height;
            this.url = "";
        }

        /**
         * Reads the cursor's current row; the o and plus columns are not loaded.
         */
        public GifItem(Cursor cursor) {
            id = cursor.getString(cursor.getColumnIndex("tid"));
            previewUrl = cursor.getString(cursor.getColumnIndex("tu"));
            url = cursor.getString(cursor.getColumnIndex("u"));
            width = cursor.getInt(cursor.getColumnIndex("w"));
            height = cursor.getInt(cursor.getColumnIndex("h"));
            rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        }


        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() == obj.getClass()) {
                final GifItem other = (GifItem) obj;
                return TextUtils.equals(previewUrl, other.previewUrl);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return previewUrl == null ? 0 : previewUrl.hashCode();
        }


    }

    /**
     * Search page. Each query or next-page request is a [query, position] pair in a mediator.
     * Every pair triggers a background fetch, and the resulting pages are appended to one grid,
     * with an empty position clearing the grid first.
     */
    public static class SearchFragment extends Fragment {

        public static final int FIRST_PAGE = 0;

        /**
         * The last page received. It stays null until the first page of a search arrives, and
         * while it is null the grid asks for no further pages.
         */
        private GifPage searchResult = null;
        /**
         * Holds the results of every page of the current search, in arrival order; it is cleared
         * when a new search starts.
         */
        private ArrayList<GifItem> gifs = new ArrayList<>();

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_gif_search, container, false);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Any exception from finding the field or hiding the keyboard is ignored, so pausing
            // never fails because of it.
            try {
                final EditText editText = requireActivity().findViewById(R.id.et_gif_search);
                AppUtils.hideKeyboard(requireContext(), editText);
            } catch (Exception ignore) {
            }
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            ProgressBar progressBar = view.findViewById(R.id.gif_progress);
            if (DeviceInfo.hasThemeColor()) {
                // Forces the alpha byte to opaque; for example, 0x3F51B5 becomes 0xFF3F51B5.
                int color = DeviceInfo.INSTANCE.getTheme().color | 0xff000000;
                progressBar.getIndeterminateDrawable().setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                color, BlendModeCompat.SRC_ATOP));
            }
            TextView hintTextView = view.findViewById(R.id.gif_hint);
            MediatorLiveData<String[]> qLive = new MediatorLiveData<>();
            // The starting pair of empty query and empty position makes the first observation load
            // the first page of trending GIFs.
            qLive.setValue(new String[]{"", ""});
            EditText etgifEditText = view.findViewById(R.id.et_gif_search);
            RecyclerView gifList = view.findViewById(R.id.gif_list);
            int spacing = DensityUtils.dpToPx(2, requireContext());
            gifList.addItemDecoration(new SearchSpacingDecoration(spacing));
            GifViewModel gifViewModel2 = GifViewModel.get2(requireActivity());
            // the search box's search action starts a search for its text
            etgifEditText.setOnEditorActionListener((v, actionId, event) -> {
                gifViewModel2.setQuery(v.getText().toString().trim());
                return true;
            });
            // 让mediator 从child viewmodel 里取值
            qLive.addSource(gifViewModel2.getQueryLive(), query -> qLive.setValue(new String[]{(String) query, ""}));
            RecyclerView.LayoutManager lm = new ExpandStaggeredManager(3);
            gifList.setLayoutManager(lm);
            int columnWidth = AppUtils.getScreenWidth(requireActivity()) / 3;
            GifAdapter adapter = new GifAdapter(
                    requireActivity(),        // activity
                    columnWidth,    // column width
                    new SearchGifLongClickListener(this, etgifEditText, gifViewModel2, qLive),
                    new SearchGifClickListener(this, gifViewModel2));
            gifList.setAdapter(adapter);
            // Status 0 appends the page's items to the accumulated list and hands it to the
            // adapter again. Any other status (-1 for no response, -2 for unreadable JSON) shows
            // the hint, and the items already shown are kept.
            Observer<GifPage> listOb = adapter1 -> {
                searchResult = adapter1;
                progressBar.setVisibility(View.GONE);
                if (adapter1.status == 0) {
                    hintTextView.setVisibility(View.GONE);
                    gifs.addAll(adapter1.gifs);
                    adapter.setGifs(gifs);
                } else {
                    hintTextView.setVisibility(View.VISIBLE);
                }
            };

            // an empty page position starts a new search
            Transformations.switchMap(qLive, (String[] qParam) -> {
                // An empty position marks a new search: the grid, the accumulated list and
                // searchResult are reset on the main thread before the request is sent.
                boolean bb = TextUtils.isEmpty(qParam[1]);
                if (bb) {
                    adapter.setGifs(new ArrayList<>());
                    gifs.clear();
                    progressBar.setVisibility(View.VISIBLE);
                    searchResult = null;
                }
                final MutableLiveData<GifPage> liveData2 = new MutableLiveData<>();
                // The request runs on the executor and a null document becomes a failure page.
                // Because switchMap stops observing the previous LiveData, a reply to a superseded
                // request is never delivered.
                AppConfig.executor.execute(() -> {
                    JSONObject doc = searchGifs(qParam[0], qParam[1]);
                    liveData2.postValue(doc == null ? new GifPage(qParam[0]) : new GifPage(qParam[0], doc));
                });
                return liveData2;
            }).observe(getViewLifecycleOwner(), listOb);
            // Asks for the next page only when the last page belongs to the current query and its
            // next position differs from the one already requested. For example, after ["cat", ""]
            // returns next N, reaching the end posts ["cat", N]; reaching it again before that
            // page arrives finds N already requested and posts nothing.
            LoadMoreListener listener = () -> {
                if (searchResult != null) {
                    String[] query = qLive.getValue();
                    if (query != null &&
                            TextUtils.equals(query[0], searchResult.query)) {
                        if (!TextUtils.equals(searchResult.next, query[1])) {
                            qLive.postValue(new String[]{
                                    searchResult.query,
                                    searchResult.next});
                        }
                    }
                }
            };
            adapter.setLoadMoreListener(listener);

        }

    }

    /**
     * Shows one of the shared lists, chosen by the int argument "t": 2 shows favourites and 3
     * shows recent GIFs. Tapping a GIF opens showFavouriteMenu for that type.
     */
    public static class HotlistFragment extends Fragment {

        public static final int TAB_RECENT = GifViewModel.TYPE_RECENT;

        private int tabType;

        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            Bundle args = requireArguments();
            tabType = args.getInt("t");

        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_hotlist, container, false);
        }

        @Override
        public final void onResume() {
            super.onResume();
            // Only the favourites tab reloads, and it clears the flag so one preview change causes
            // one reload; resuming the recent tab leaves the flag set.
            if (GifPreviewModel.favouriteChanged && tabType == 2) {
                GifViewModel gifViewModel = GifViewModel.get2(requireActivity());
                gifViewModel.reloadFavourites();
                GifPreviewModel.favouriteChanged = false;
            }
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            final GifViewModel viewModel = GifViewModel.get2(requireActivity());
            TextView emptyTextView = view.findViewById(R.id.tv_empty_list);
            RecyclerView rcyView = view.findViewById(R.id.list_hotlist);
            int spac = DensityUtils.dpToPx(2, requireContext());
            rcyView.addItemDecoration(new HotlistSpacingDecoration(spac));
            RecyclerView.LayoutManager lm = new ExpandStaggeredManager(3);
            rcyView.setLayoutManager(lm);

            // Columns are a third of the screen width, matching the three spans of the layout
            // manager.
            final GifAdapter adapter = new GifAdapter(requireActivity(),
                    AppUtils.getScreenWidth(requireActivity()) / 3,
                    new HotlistGifLongClickListener(this, viewModel),
                    gifLong -> showFavouriteMenu(HotlistFragment.this, viewModel, gifLong));

            // 响应Data change
            rcyView.setAdapter(adapter);
            LiveData<ArrayList<GifItem>> liveData;

            // tab type 2 shows the favourites, 3 the recent gifs
            if (tabType == 2) {
                liveData = viewModel.getList(GifViewModel.TYPE_FAV);
            } else if (tabType == 3) {
                liveData = viewModel.getList(GifViewModel.TYPE_RECENT);
            } else {
                liveData = null;
            }
            // Any other tab type observes nothing and leaves the grid empty.
            if (liveData != null) {
                // Each value is a new list from GifViewModel, so the adapter takes it as it is;
                // the empty-list text appears only when the list has no items.
                Observer<ArrayList<GifItem>> listOb = list -> {
                    adapter.setGifs(list);
                    // show text view
                    emptyTextView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                };
                liveData.observe(getViewLifecycleOwner(), listOb);
            }
        }

        /**
         * Picks a dialog by tab type. Type 1 confirms adding a favourite. Type 3 offers saving a
         * recent GIF as a favourite or removing it from recent. Type 2 confirms removing a
         * favourite. Any other type shows no dialog.
         */
        public static void showFavouriteMenu(HotlistFragment hotlistFragment, GifViewModel gifViewModel, GifItem entry) {
            FragmentActivity a = hotlistFragment.requireActivity();
            switch (hotlistFragment.tabType) {
                case 1 -> {
                    CustomAlertBuilder adb = new CustomAlertBuilder(0, a);
                    adb.setupStyle();
                    adb.setIcon(R.drawable.img_edit_big);
                    adb.setTitle(R.string.favourite);
                    final AlertDialog dialog = adb.create();
                    adb.setPositiveButton(R.string.yes,
                            (v, w) -> addFavouriteAndDismiss(a, gifViewModel, entry, dialog));
                    adb.setNegativeButton(R.string.no, (v, w) -> dialog.dismiss());
                    // the dialog created above has no buttons yet; the one shown carries them
                    adb.show();
                }
                case 3 -> {
                    new CustomAlertBuilder(1, a, false)
                            .setMessage(R.string.group_choose)
                            .setPositiveButton(
                                    R.string.save,
                                    (d, which) -> addFavourite(a, gifViewModel, entry))
                            .setNegativeButton(
                                    R.string.group_news_remove,
                                    (d, which) -> gifViewModel.setRecent(entry, false))
                            .show();
                }
                case 2 -> {
                    CustomAlertBuilder adb = new CustomAlertBuilder(0, a);
                    adb.setupStyle();
                    adb.setIcon(R.drawable.img_edit_big);
                    adb.setTitle(R.string.group_news_remove);
                    final AlertDialog dialog = adb.create();
                    adb.setPositiveButton(R.string.yes, (v, w) -> {
                        // setFavourite(false) only acts if the favourite list holds an item with
                        // this previewUrl and the store is open.
                        gifViewModel.setFavourite(entry, false);
                        dialog.dismiss();
                    });
                    adb.setNegativeButton(R.string.no, (v, w) -> dialog.dismiss());
                    adb.show();
                }
            }
        }
    }

    /**
     * One page of results. status is 0 when parsed, -1 when no response was received and -2 when
     * the reply could not be read. next is the position that the API returns for requesting the
     * following page.
     */
    public static final class GifPage {
        public final String query;
        public final int status;
        public ArrayList<GifItem> gifs = null;
        public String next = null;

        public GifPage(String query) {
            this.query = query;
            this.status = -1;
        }

        /**
         * next is read first, so a reply without it fails the whole page with -2 even if results
         * are present. After that, a malformed single result is skipped without failing the page.
         */
        public GifPage(String query, JSONObject doc) {
            this.query = query;
            int s = 0;
            try {
                this.next = doc.getString("next");
                JSONArray gifArray = doc.getJSONArray("results");
                gifs = new ArrayList<>(gifArray.length());
                for (int i = 0; i < gifArray.length(); i++) {
                    try {
                        JSONObject gifObject = gifArray.getJSONObject(i);
                        GifItem entry = new GifItem(gifObject);
                        gifs.add(entry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                s = -2;
                e.printStackTrace();
            }
            this.status = s;
        }
    }

    /**
     * An empty query asks for trending GIFs and any other query runs a search with the query
     * URI-encoded. pos is added only for later pages, 16 items are requested per page, and locale
     * is the default language code, for example "en". Returns null on any failure, because
     * fetchJson's errors are swallowed here.
     */
    public static JSONObject searchGifs(String query, String nextPos) {
        StringBuilder urlBuilder = new StringBuilder();
        if (TextUtils.isEmpty(query)) {
            urlBuilder
                    .append("https://g.tenor.com/v1/trending?")
                    .append("key=")
                    .append(TENOR_KEY)
                    .append("&limit=").append(SUGGESTIONS_PER_PAGE);
        } else {
            urlBuilder
                    .append("https://g.tenor.com/v1/search?")
                    .append("key=")
                    .append(TENOR_KEY)
                    .append("&limit=").append(SUGGESTIONS_PER_PAGE)
                    .append("&q=").append(android.net.Uri.encode(query));
        }
        if (!TextUtils.isEmpty(nextPos)) {
            urlBuilder.append("&pos=").append(nextPos);
        }

        urlBuilder
                .append("&ar_range=").append("wide")
                .append("&media_filter=").append("minimal")
                .append("&locale=").append(Locale.getDefault().getLanguage());
        JSONObject doc = null;
        try {
            doc = fetchJson(urlBuilder.toString());
        } catch (IOException | JSONException e) {
        }
        return doc;
    }

    /**
     * Does nothing unless both the id and the query are non-empty. It sends a blocking GET and
     * ignores the reply, so it must run off the main thread, where Android rejects network calls.
     */
    public static void registerShare(String id, String q) {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(q)) {
            // 向服务器注册share
            String escapedQuery;
            try {
                escapedQuery = URLEncoder.encode(q, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("https://g.tenor.com/v1/registershare?")
                    .append("key=")
                    .append(TENOR_KEY)
                    .append("&id=").append(id)
                    .append("&q=").append(escapedQuery);

            try {
                fetchJson(uriBuilder.toString());
            } catch (IOException | JSONException e) {
                // ignore errors
            }
        }
    }

    /**
     * Opens a GET through AppConfig.server, always disconnects in finally, and turns every
     * exception into a null result; the declared exceptions therefore never escape.
     */
    private static JSONObject fetchJson(String url) throws IOException, JSONException {
        HttpURLConnection httpConnection = null;
        try {
            // every address goes through the one server setting (the stand-in's while it is set)
            URL requestUrl = new URL(AppConfig.server(url));
            httpConnection = (HttpURLConnection) requestUrl.openConnection();
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Asking for the response code sends the request. For an error status,
            // HttpURLConnection's getInputStream then throws, which ends in the null result.
            httpConnection.getResponseCode();
            return readJson(httpConnection);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Reads the whole body as UTF-8 in 4096-character chunks and parses it. A body that is not a
     * JSON object throws JSONException, which fetchJson turns into null.
     */
    private static JSONObject readJson(HttpURLConnection httpConnection) throws JSONException {
        BufferedInputStream bufferedInputStream = null;
        InputStream inputStream;
        JSONObject json;
        try {
            //Store the result
            inputStream = httpConnection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);
            Reader r = new InputStreamReader(bufferedInputStream, "UTF-8");
            StringWriter sw = new StringWriter();
            char[] buffer = new char[4096];    // 4Kb buffer
            int numChars;
            while (-1 != (numChars = r.read(buffer))) {
                sw.write(buffer, 0, numChars);
            }
            json = new JSONObject(sw.toString());
        } catch (IOException ioe) {
            // 读取response可能会抛出异常
            return new JSONObject("");
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return json;
    }

    /**
     * Sent as the key parameter on every API request.
     */
    private static final String TENOR_KEY = "YOUR_TENOR_API_KEY";

    /**
     * The length that addToHistory trims the recent list to.
     */
    private static final int MAX_RECENT_COUNT = 40;
    /**
     * The table name is this prefix followed by AppPrefs.getHiNo.
     */
    private static final String GIF_PREFIX_TABLE_NAME = "gif";

    /**
     * The limit parameter of each trending or search request.
     */
    private static final int SUGGESTIONS_PER_PAGE = 16;

    /**
     * Pager position of the search page.
     */
    private static final int TAB_SEARCH = 0;

    /**
     * A vertical staggered grid whose layout and scrollToPosition calls print any exception
     * instead of passing it up, so a failed pass leaves the grid as it is rather than crashing.
     */
    public static class ExpandStaggeredManager extends StaggeredGridLayoutManager {

        /**
         * The four-argument constructor that XML inflation uses.
         */
        public ExpandStaggeredManager(Context context,
                                      AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public ExpandStaggeredManager(int spanCount) {
            super(spanCount, StaggeredGridLayoutManager.VERTICAL);
        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception ignoreE) {
                ignoreE.printStackTrace();
            }
        }

        @Override
        public final void scrollToPosition(int position) {
            try {
                super.scrollToPosition(position);
            } catch (Exception ignoreE) {
                ignoreE.printStackTrace();
            }
        }
    }

    /**
     * Builds three fixed pages, with ids equal to positions: search, recent and favourites. The
     * hot-list pages learn their list type only from the "t" argument.
     */
    public static final class TabPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
        public TabPagerAdapter(Fragment fa) {
            super(fa);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemCount() {
            return 3;
        }

        @Override
        public final Fragment createFragment(int position) {
            if (position == TAB_SEARCH) {
                return new TenorGifHelper.SearchFragment();
            }
            // page 1 lists the recent gifs (3), page 2 the favourites (2)
            int type;
            if (position == 1) {
                type = 3;
            } else {
                type = 2;
            }
            // Passing the type as a fragment argument lets it come back when the framework
            // recreates the fragment, where onCreate reads it again.
            Bundle args = new Bundle();
            args.putInt("t", type);
            Fragment fragment = new HotlistFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }


}
