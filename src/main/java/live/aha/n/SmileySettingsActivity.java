/*
 * Lets the user review, reorder and delete a list of package names shown as smiley entries, then
 * hands the edited list back to the caller. The list arrives as a JSON array string in the
 * "chrl.dt" extra and is loaded reversed into SmileyListAdapter. On the up button it is reversed
 * again and returned under the same extra with RESULT_OK. SmileyTouchCallback, attached through an
 * ItemTouchHelper, turns drags into moveItem calls and swipes into removeItem calls on that same
 * adapter list. A menu item switches the rows between a button mode and a drag-handle mode.
 */
package live.aha.n;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.utils.NavigationUtils;
import common.utils.AppUtils;

import decoration.SmileyItemDecoration;
import download.DownloadManager;
import graphics.ScaledDrawable;
import icons.BitmapCache;
import icons.SmileyDownloadTask;
import locale.LanguageHelper;
import theme.ThemeHelper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class SmileySettingsActivity extends AppCompatActivity {

    /**
     * Created in onCreate once the extra is parsed; it owns the list that saveResult returns.
     */
    private SmileyListAdapter smileyAdapter;

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the activity already has its base context when the language is
        // applied.
        LanguageHelper.applyLanguage(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the layout id; the toolbar and list views are looked up only after this call.
        ThemeHelper.applyTheme(this, com.velbetro.sayhi.moxi_app.R.layout.smiley_settings_moxi);

        Toolbar toolbar = findViewById(com.velbetro.sayhi.moxi_app.R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.p(true);
        }

        RecyclerView recyclerView = findViewById(com.velbetro.sayhi.moxi_app.R.id.smiley_list);
        recyclerView.j(new SmileyItemDecoration(this));
        recyclerView.K0();
        // Rows are laid out as a vertical list, so SmileyTouchCallback takes its non-grid path:
        // vertical drags and horizontal swipes.
        recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));

        try {
            // A missing or empty extra yields an empty list instead of a parse error; malformed
            // JSON falls to the catch and no adapter is set.
            String dataStr = getIntent().getStringExtra("chrl.dt");
            JSONArray array = (dataStr == null || dataStr.length() == 0)
                    ? new JSONArray()
                    : new JSONArray(dataStr);

            smileyAdapter = new SmileyListAdapter(this, recyclerView, array);
            recyclerView.setAdapter(smileyAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passes 2 and a callback, where SwipeActionBarActivity passes 1 and no callback.
        NavigationUtils.checkPermission(this, new PermissionCallback(this), 2);
    }

    /**
     * Packs the adapter's current order into the result intent, undoing the reversal made when the
     * list was loaded.
     */
    private void saveResult() {
        ArrayList<String> list = smileyAdapter.getItems();

        JSONArray array = new JSONArray();
        // Reverses the adapter's own list in place, not a copy; the activity finishes right after,
        // so the rows are not shown again in this order. Example: stored [a, b, c] displays as c,
        // b, a and is saved back as [a, b, c] if nothing was moved.
        Collections.reverse(list);

        for (String s : list) {
            array.put(s);
        }

        Intent intent = new Intent();
        intent.putExtra("chrl.dt", array.toString());
        setResult(RESULT_OK, intent);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(com.velbetro.sayhi.moxi_app.R.menu.smiley_settings_moxi, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Flips the rows between button mode and handle mode, then retitles the item: the sort
        // string in normal mode, OK while sorting.
        if (itemId == com.velbetro.sayhi.moxi_app.R.id.smiley_sort) {
            smileyAdapter.toggleSortMode();
            item.setTitle(smileyAdapter.getSortTitleRes());
            return true;

        } else if (itemId == android.R.id.home) {
            // The result must be stored before finish, or the caller would receive no edited list.
            saveResult();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static entry to the same save-then-finish sequence as the up button, for callers holding the
     * activity.
     */
    public static void saveAndFinish(SmileySettingsActivity listener) {
        listener.saveResult();
        listener.finish();
    }

    /**
     * Empty marker type; SmileyTouchCallback casts it back to SmileyListAdapter before calling
     * moveItem or removeItem.
     */
    public interface SmileyListAdapterContract {
    }

    /**
     * Adapter over package-name strings held in display order; the list returned by getItems is
     * the same instance that drags and swipes edit, so saving reflects every move and removal.
     */
    static final class SmileyListAdapter
            extends RecyclerView.Adapter
            implements SmileyListAdapterContract, View.OnClickListener {

        private final Activity activity;
        private final ArrayList<String> items;
        private final LayoutInflater inflater;
        private final ItemTouchHelper itemTouchHelper;

        // Static accessors for the touch helper and the item list
        static ItemTouchHelper touchHelperOf(SmileyListAdapter adapter) {
            return adapter.itemTouchHelper;
        }

        static ArrayList itemsOf(SmileyListAdapter adapter) {
            return adapter.items;
        }

        public final ArrayList<String> getItems() {
            return items;
        }

        /**
         * Called from SmileyTouchCallback.l with the swiped holder's position; the entry leaves
         * the backing list before m is called.
         */
        public final void removeItem(int position) {
            items.remove(position);
            m(position);
        }

        /**
         * Moves one entry by removing and reinserting it. Example: [a, b, c, d] with from 0 and to
         * 2 becomes [b, c, a, d].
         */
        public final void moveItem(int fromPosition, int toPosition) {
            items.add(toPosition, items.remove(fromPosition));
            l(fromPosition, toPosition);
        }

        private enum SortMode {
            SORT, NORMAL
        }

        /**
         * Starts in NORMAL, so rows first show their button and hide the drag handle.
         */
        private SortMode sortMode = SortMode.NORMAL;

        public final void toggleSortMode() {
            if (sortMode.equals(SortMode.NORMAL)) {
                sortMode = SortMode.SORT;
            } else if (sortMode.equals(SortMode.SORT)) {
                sortMode = SortMode.NORMAL;
            }
            // Rebinds every row so onBindViewHolder swaps button and handle visibility for the new
            // mode.
            notifyDataSetChanged();
        }

        /**
         * Gives the menu title for the current mode: the sort string in NORMAL, the platform OK
         * string in SORT, and the sort string for any other value.
         */
        public final int getSortTitleRes() {
            if (sortMode.equals(SortMode.NORMAL)) {
                return com.velbetro.sayhi.moxi_app.R.string.sort;
            } else if (sortMode.equals(SortMode.SORT)) {
                return android.R.string.ok;
            } else {
                return com.velbetro.sayhi.moxi_app.R.string.sort;
            }
        }

        public SmileyListAdapter(Activity act, RecyclerView recyclerView, JSONArray smileyArray) {
            activity = act;
            items = new ArrayList<>();

            try {
                // A read failure ends the loop and is swallowed, leaving the entries added before
                // it.
                for (int i = 0, n = smileyArray.length(); i < n; i++) {
                    String pkg = smileyArray.getString(i);
                    items.add(pkg);
                }
                // Shows the stored array in reverse; saveResult reverses back before returning it.
                Collections.reverse(items);
            } catch (Exception ignore) {
            }
            inflater = LayoutInflater.from(act);

            // The touch helper is bound to the list here, so dragging and swiping work as soon as
            // the adapter exists.
            SmileyTouchCallback callback = new SmileyTouchCallback(this);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            SmileyViewHolder viewHolder = (SmileyViewHolder) holder;

            // Exactly one of handle and button is visible per row, chosen by the current mode.
            if (sortMode.equals(SortMode.NORMAL)) {
                viewHolder.handle.setVisibility(View.GONE);
                viewHolder.button.setVisibility(View.VISIBLE);
            } else if (sortMode.equals(SortMode.SORT)) {
                viewHolder.handle.setVisibility(View.VISIBLE);
                viewHolder.button.setVisibility(View.GONE);
            }
            String pkg = items.get(position);
            // Bitmaps are looked up by package name first; on a miss the icon is read from an
            // app-private file.
            Bitmap bmp = BitmapCache.get(pkg);

            if (bmp == null) {
                int pos = pkg.lastIndexOf('.');
                // The file name uses the last dotted segment. Example: "com.example.wink" gives
                // "pluginroid_wink"; a name with no dot is used as is.
                String cacheName = pos != -1 ? "pluginroid_" + pkg.substring(pos + 1) : pkg;
                FileInputStream in = null;
                try {
                    in = activity.openFileInput(cacheName);
                    BufferedInputStream is = new BufferedInputStream(in);
                    // decodeStream returns null for data it cannot decode; then the icon is
                    // cleared and nothing is cached.
                    bmp = BitmapFactory.decodeStream(is);
                    if (bmp != null) {
                        BitmapCache.put(pkg, bmp);
                        viewHolder.icon.setBackgroundDrawable(new ScaledDrawable(new BitmapDrawable(activity.getResources(), bmp)));
                    } else {
                        viewHolder.icon.setBackgroundDrawable(null);
                    }
                } catch (FileNotFoundException e) {
                    // No local file yet: the icon stays blank, and a download is queued only when
                    // the network is up and no download of this name is already pending.
                    viewHolder.icon.setBackgroundDrawable(null);
                    if (cacheName != null && cacheName.length() != 0
                            && AppUtils.isNetworkAvailable(activity)
                            && !DownloadManager.pendingNames.contains(cacheName)) {
                        DownloadManager.executor.execute(new SmileyDownloadTask(activity, viewHolder.icon, cacheName, pkg));
                    }
                } finally {
                    // The stream is closed whether decoding succeeded, failed or the file was
                    // missing; close errors are ignored.
                    if (in != null) try {
                        in.close();
                    } catch (Exception ignore) {
                    }
                }
            } else {
                viewHolder.icon.setBackgroundDrawable(new ScaledDrawable(new BitmapDrawable(activity.getResources(), bmp)));
            }

            // getApplicationInfo throws when the package is not installed; the failure is logged
            // and the label shows the package name instead.
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                CharSequence cs = activity.getPackageManager().getApplicationLabel(ai);
                viewHolder.label.setText(cs);
            } catch (Exception e) {
                viewHolder.label.setText(pkg);
                e.printStackTrace();
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(com.velbetro.sayhi.moxi_app.R.layout.smiley_settings_moxi_item, parent, false);
            // Whole-row clicks go to this adapter's onClick, whose body is empty.
            itemView.setOnClickListener(this);

            SmileyViewHolder holder = new SmileyViewHolder(itemView);

            // The handle gets a touch listener and the button a click listener, each tied to this
            // adapter and the new holder.
            DragTouchListener dragTouchListener = new DragTouchListener(this, holder);
            holder.handle.setOnTouchListener(dragTouchListener);

            ItemClickListener itemClickListener = new ItemClickListener(this, holder);
            holder.button.setOnClickListener(itemClickListener);

            return holder;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Maps ItemTouchHelper gestures onto the adapter: drags reorder the list, swipes remove
     * entries, and row appearance is restored when a gesture ends.
     */
    public static final class SmileyTouchCallback extends ItemTouchHelper.Callback {
        private final SmileyListAdapterContract adapter;

        public SmileyTouchCallback(SmileyListAdapterContract adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Resets the fade applied during swiping, then sets the row background to transparent
            // through onItemSelected.
            viewHolder.itemView.setAlpha(1.0f);

            if (viewHolder instanceof SmileyItemTouchListener) {
                ((SmileyItemTouchListener) viewHolder).onItemSelected();
            }
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // Grid layouts allow dragging in four directions and no swiping; any other layout,
            // including the vertical list used here, drags up and down and swipes sideways.
            if (lm instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return ItemTouchHelper.Callback.h(dragFlags, 0);
            }
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return ItemTouchHelper.Callback.h(dragFlags, swipeFlags);
        }

        @Override
        public final boolean f() {
            return true;
        }

        @Override
        public final boolean g() {
            return true;
        }

        /**
         * While swiping, the row follows the finger and fades with distance: alpha is 1 minus |dX|
         * over the row width. Example: width 800 and dX -200 give alpha 0.75. Other states use the
         * default drawing.
         */
        @Override
        public final void i(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                final float alpha = 1f - (Math.abs(dX) / viewHolder.itemView.getWidth());
                View itemView = viewHolder.itemView;
                itemView.setAlpha(alpha);
                itemView.setTranslationX(dX);
            } else {
                super.i(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        /**
         * Moves are refused when the two holders' h() values differ; otherwise the backing list is
         * reordered between their f() positions.
         */
        @Override
        public final boolean j(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            if (source.h() != target.h()) {
                return false;
            }

            int fromPosition = source.f();
            int toPosition = target.f();

            ((SmileyListAdapter) adapter).moveItem(fromPosition, toPosition);

            return true;
        }

        /**
         * For a nonzero direction the row gets a light gray background through onItemCleared;
         * clearView later sets it back to transparent.
         */
        @Override
        public final void k(RecyclerView.ViewHolder viewHolder, int direction) {
            if (direction != 0
                    && viewHolder instanceof SmileyItemTouchListener) {
                ((SmileyItemTouchListener) viewHolder).onItemCleared();
            }
        }

        /**
         * Removes the entry at the holder's f() position from the adapter's list.
         */
        @Override
        public final void l(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.f();
            ((SmileyListAdapter) adapter).removeItem(position);
        }
    }

    /**
     * Background hooks the touch callback calls on holders that implement them.
     */
    public interface SmileyItemTouchListener {

        void onItemSelected();

        void onItemCleared();
    }

    /**
     * Holds the four row views, looked up by id from the item layout inflated in
     * onCreateViewHolder.
     */
    static final class SmileyViewHolder
            extends RecyclerView.ViewHolder
            implements SmileyItemTouchListener {

        public final ImageView icon;
        public final TextView label;
        public final Button button;
        public final ImageView handle;

        public SmileyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.velbetro.sayhi.moxi_app.R.id.smiley_item_iv);
            label = itemView.findViewById(com.velbetro.sayhi.moxi_app.R.id.smiley_item_text);
            button = itemView.findViewById(com.velbetro.sayhi.moxi_app.R.id.smiley_item_btn);
            handle = itemView.findViewById(com.velbetro.sayhi.moxi_app.R.id.smiley_item_handle);
        }

        @Override
        public final void onItemSelected() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public final void onItemCleared() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }
}
