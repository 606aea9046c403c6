/*
 * Shows a reorderable list of package names, received as a JSON string array in the "chrl.dt"
 * intent extra, and returns the edited list as the activity result under the same key. The adapter
 * keeps the names in an ArrayList shown in the reverse of the received order. An ItemTouchHelper
 * driven by SwipeCallback moves rows on drag and removes them on swipe. A menu item switches the
 * rows between showing an action button and showing drag handles. Leaving by back or by the Up
 * arrow writes the result before the activity finishes.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.widget.DividerDecoration;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.PluginItem;
import common.utils.Navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SmileySettingsActivity extends SwipeActionBarActivity {

    /**
     * Implemented by row holders that change their look during a touch gesture;
     * SwipeCallback.clearView calls onItemClear when the gesture on that row ends.
     */
    public interface Highlightable {
        void onItemSelected();
        void onItemClear();
    }

    /**
     * Turns touch gestures into list edits on the adapter passed in; moves and removals cast that
     * adapter to SmileyAdapter, so the adapter given here must be one.
     */
    public static class SwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

        private final ItemTouchAdapter adapter;

        public SwipeCallback(ItemTouchAdapter adapter) {
            this.adapter = adapter;
        }

        /** Rows are dragged up or down to reorder them and swiped aside to remove them. */
        @Override
        public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(androidx.recyclerview.widget.ItemTouchHelper.UP | androidx.recyclerview.widget.ItemTouchHelper.DOWN,
                    androidx.recyclerview.widget.ItemTouchHelper.START | androidx.recyclerview.widget.ItemTouchHelper.END);
        }

        /**
         * Runs when a row's gesture ends and undoes what onChildDraw changed: it restores any
         * elevation saved in the view tag, resets both translations and full opacity, then lets a
         * Highlightable holder clear its highlight.
         */
        @Override
        public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            final View view = viewHolder.itemView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
                if (tag instanceof Float) {
                    androidx.core.view.ViewCompat.setElevation(view, (Float)tag);
                }
                // Clearing the tag matters because onChildDraw only raises elevation while the tag
                // is null; a leftover tag would stop later drags from being lifted.
                view.setTag(R.id.item_touch_helper_previous_elevation, null);
            }
            view.setTranslationX(0f);
            view.setTranslationY(0f);

            view.setAlpha(1f);

            if (viewHolder instanceof Highlightable) {
                ((Highlightable) viewHolder).onItemClear();
            }
        }

        /**
         * Draws the row itself at the gesture offset, so the look of a swipe and a drag is set
         * here.
         */
        @Override
        public void onChildDraw(final Canvas c
                , final RecyclerView recyclerView
                , final RecyclerView.ViewHolder viewHolder
                , final float dX, final float dY
                , final int actionState, final boolean isCurrentlyActive) {

            // For actionState 1 the row only slides sideways and fades with distance, alpha = 1 -
            // |dX| / width: on a 400-pixel row, dX of 100 gives 0.75 and dX of -400 gives 0.
            if (actionState == 1) {
                final float alpha = 1f - Math.abs(dX) / viewHolder.itemView.getWidth();
                final View view = viewHolder.itemView;
                view.setAlpha(alpha);

                viewHolder.itemView.setTranslationX(dX);
            } else {
                // Every other state moves the row in both directions. On Lollipop and later, the
                // first active frame saves the row's elevation in the tag and lifts the row one
                // unit above the highest other row, so siblings at 2 and 4 put it at 5. Later
                // frames find the tag set and keep that elevation.
                final View view = viewHolder.itemView;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isCurrentlyActive) {
                        Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                        if (originalElevation == null) {
                            originalElevation = androidx.core.view.ViewCompat.getElevation(view);
                            float newElevation = 1f + findMaxElevation(recyclerView, view);
                            androidx.core.view.ViewCompat.setElevation(view, newElevation);
                            view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                        }
                    }
                }
                view.setTranslationX(dX);
                view.setTranslationY(dY);
            }
        }

        /**
         * Refuses the move when the two holders differ in i(). Otherwise it moves the source
         * row to the target position in the adapter.
         */
        @Override
        public boolean onMove(final RecyclerView recyclerView
                , final RecyclerView.ViewHolder source
                , final RecyclerView.ViewHolder target) {

            // The adapter does not override getItemViewType, so all rows share the default type
            // and this check passes for any pair.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            final int sourcePosition = source.getAdapterPosition();
            final int targetPosition = target.getAdapterPosition();

            ((SmileyAdapter) adapter).moveItem(sourcePosition, targetPosition);

            // Returning true tells ItemTouchHelper that the move happened, so the dragged row
            // continues from its new position.
            return true;
        }

        /**
         * A swipe in either horizontal direction deletes the row at the holder's current adapter
         * position; the direction argument is not used.
         */
        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int i) {
            ((SmileyAdapter) adapter).removeItem(viewHolder.getAdapterPosition());
        }

        /**
         * Returns the highest elevation among the RecyclerView's attached children other than the
         * row being dragged, or 0 when there are no others or none is raised.
         */
        private float findMaxElevation(final RecyclerView recyclerView, final View itemView) {
            final int size = recyclerView.getChildCount(); float max = 0;
            for (int i = 0; i < size; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = androidx.core.view.ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }
    }

    /**
     * Declares no methods; SmileyAdapter implements it so that it can be handed to SwipeCallback.
     */
    public interface ItemTouchAdapter {

    }

    /**
     * Holds the views of one row inflated from smiley_settings_item; the lookups run once here, so
     * binding only toggles visibility and sets content.
     */
    static class SmileyViewHolder
            extends RecyclerView.ViewHolder
            implements Highlightable {

        final public ImageView icon;
        final public TextView label;
        final public ImageView handle;
        final public Button actionButton;

        public SmileyViewHolder(final View view) {
            super(view);
            this.icon = view.findViewById(R.id.smiley_item_iv);
            this.label = view.findViewById(R.id.smiley_item_text);
            this.actionButton = view.findViewById(R.id.smiley_item_btn);
            this.handle = view.findViewById(R.id.smiley_item_handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * Called from SwipeCallback.clearView, returning the row background to transparent after a
         * gesture.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Owns the package-name list and serves as the click listener for every row, though its
     * onClick does nothing.
     */
    static class SmileyAdapter
            extends RecyclerView.Adapter
            implements ItemTouchAdapter, View.OnClickListener {

        private final AppCompatActivity activity;

		/**
		 * Kept in the reverse of the received JSON order; getItems returns this same list object.
		 */
		final ArrayList<String> items;
        final androidx.recyclerview.widget.ItemTouchHelper touchHelper;
        private final LayoutInflater inflater;

        // 2 shows the item buttons, 1 shows the drag handles
        private int sortMode = 2;


        /**
         * Attaches the touch helper to the RecyclerView passed in, so that view must be the one
         * this adapter is set on.
         */
        public SmileyAdapter(final AppCompatActivity context
                , final RecyclerView recyclerView
                , final JSONArray items) {

            this.activity = context;

            final int len = items.length();
            this.items = new ArrayList<>();

            // Copies the strings and reverses them, so ["a","b","c"] shows as c, b, a. If reading
            // an entry throws, the exception is dropped, the reversal is skipped, and the list
            // keeps the entries read so far in received order.
            try {
                for (int i = 0; i < len; ++i) {
                    this.items.add(items.getString(i));
                }
                Collections.reverse(this.items);
            } catch (Exception ignore) {
            }

            this.inflater = LayoutInflater.from(context);

            final SwipeCallback mCallback = new SwipeCallback(this);

            this.touchHelper = new androidx.recyclerview.widget.ItemTouchHelper(mCallback);
            touchHelper.attachToRecyclerView(recyclerView);
        }

        /**
         * Swaps 2 and 1; notifyDataSetChanged rebinds every visible row so onBindViewHolder
         * applies the new visibility.
         */
        public void toggleSortMode() {
            if (sortMode == 2) {
                sortMode = 1;
            } else if (sortMode == 1) {
                sortMode = 2;
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {

            final SmileyViewHolder sHolder = (SmileyViewHolder) holder;
            // Visibility is set on every bind because a holder is reused for other rows and keeps
            // whatever state it was last given.
            if (sortMode == 2) {
                sHolder.handle.setVisibility(View.GONE);
                sHolder.actionButton.setVisibility(View.VISIBLE);
            } else if (sortMode == 1) {
                sHolder.handle.setVisibility( View.VISIBLE);
                sHolder.actionButton.setVisibility(View.GONE);
            }

            final String packageName = items.get(p);
            PluginItem.loadIcon(activity, sHolder.icon, packageName);
            // If the lookup fails, the label shows the package name instead.
            try {
                // The label comes from the installed application's info; a name that is not
                // installed throws and falls to the catch below.
                final ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                final CharSequence label = activity.getPackageManager().getApplicationLabel(appInfo);
                sHolder.label.setText(label);
            } catch (Exception e) {
                sHolder.label.setText(packageName);
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(final View view) {

        }

        /**
         * Listeners are attached once per holder at creation. The row uses this adapter's empty
         * onClick, the handle gets a SmileyTouchListener, and the button gets a
         * DeleteClickListener; both are given the adapter and this holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View itemView = inflater.inflate(R.layout.smiley_settings_item
                    , parent, false);
            itemView.setOnClickListener(this);
            final SmileyViewHolder smiley_holder = new SmileyViewHolder(itemView);
            smiley_holder.handle.setOnTouchListener(new SmileyTouchListener(this, smiley_holder));
            smiley_holder.actionButton.setOnClickListener(new DeleteClickListener(this, smiley_holder));
            return smiley_holder;
        }

        /**
         * Returns the menu title to show after a toggle: the sort string while buttons show, the
         * platform OK string while handles show, and sort for any other value.
         */
        public int getSortLabel() {
            if (sortMode == 2) {
                return R.string.sort;
            } else if (sortMode == 1) {
                return android.R.string.ok;
            }
            return R.string.sort;
        }

        /**
         * Returns the live list, so a caller that reorders it also changes what the adapter holds.
         */
        public List<String> getItems() {
            return items;
        }

        /**
         * Removes the item and notifies with the same position, so RecyclerView animates only that
         * row away.
         */
        public void removeItem(final int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Removing first and then inserting at the target shifts the rows in between; moving 0 to
         * 2 in [x, y, z] gives [y, z], then [y, z, x]. Always returns true.
         */
        public boolean moveItem(final int fromPosition, final int toPosition) {
            // update the underlying dataset
            items.add(toPosition, items.remove(fromPosition));
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }


    }

    /**
     * Stays null if onCreate cannot parse the extra.
     */
    private SmileyAdapter adapter;

    /**
     * The result is set before the superclass call, because that call finishes the activity and
     * only a result set before finishing is delivered.
     */
    @Override
    public void onBackPressed() {
        sendSmileyOrder();
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstancelState) {
        super.onCreate(savedInstancelState);

        ThemeUtils.inflateThemedLayout(this, R.layout.smiley_settings);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.smiley_list);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        try {
            // A null or empty extra yields an empty list. Text that is not a JSON array throws;
            // the exception is logged and no adapter is attached.
            final String items = getIntent().getStringExtra("chrl.dt");
            final JSONArray array = (items != null && items.length() != 0)? new JSONArray(items) : new JSONArray();
            adapter = new SmileyAdapter(this, recyclerView, array);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.smiley_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {


        // The title is changed in place, so the same menu item reads sort or OK depending on the
        // current mode.
        if (item.getItemId() == R.id.smiley_sort) {
            adapter.toggleSortMode();
            item.setTitle(adapter.getSortLabel());
            return true;
        }
        // The Up arrow returns the result in the same way back does, then finishes through
        // Navigator instead of the default up handling.
        if (item.getItemId() == android.R.id.home) {
            sendSmileyOrder();
            Navigator.finishWithTransition(this, false);
            return true;

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Stores the list as a JSON string under "chrl.dt" with RESULT_OK. The reversal below runs on
     * the adapter's own list, which then stays in received order. For received ["a","b","c"],
     * shown as c, b, a, dragging a to the top shows a, c, b, and the result is ["b","c","a"].
     */
    private void sendSmileyOrder() {
        final List<String> items = adapter.getItems();

        final JSONArray array = new JSONArray();
        // the result keeps the order the list was received in, which is the reverse of the shown one
        Collections.reverse(items);
        for (int i = 0; i < items.size(); ++i) {
            array.put(items.get(i));
        }
        final Intent intent = new Intent();
        intent.putExtra("chrl.dt", array.toString());
        this.setResult(Activity.RESULT_OK, intent);
    }


}
