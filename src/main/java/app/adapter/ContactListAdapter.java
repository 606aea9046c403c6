/*
 * Shows, in a RecyclerView, either contacts from a content-provider cursor or a group list, chosen
 * by listType. As LoaderCallbacks it builds a CursorLoader ordered by sortMode and takes each
 * finished cursor through swapCursor. Contact rows look up the buddy by the id in column 0. A
 * missing, placeholder or stale buddy starts a fetch, and its result comes back, like group
 * updates, through callbacks that notify the adapter on the UI thread. Taps and long presses go to
 * the two listeners the creator passes in.
 */
package app.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;
import app.ui.widget.BuddyCallback;
import app.ui.widget.ChatItemHolder;
import common.customview.TaggedViewHolder;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.renlevik.provider.PhonebookPadContract;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.chatview.ViewHelper;

public class ContactListAdapter extends RecyclerView.Adapter implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Package-visible so GroupCallback can post to this activity's UI thread.
     */
    final ChatrouletteNew activity;
    /**
     * Creation time, passed to every bindBuddyItem call.
     */
    private final long startTime;
    private final LayoutInflater inflater;
    private final View.OnClickListener itemClickListener;
    private final View.OnLongClickListener itemLongClickListener;
    /**
     * May be null or closed; getItemCount drops a closed cursor to null.
     */
    protected Cursor cursor;
    /**
     * 0 shows cursor rows and any other value shows groups. It is also the view type, so the two
     * row layouts never share holders.
     */
    public int listType = 0;
    /**
     * Read only in onCreateLoader, so a change applies when the loader is next created.
     */
    public int sortMode = 0;

    public ContactListAdapter(final ChatrouletteNew crl, View.OnClickListener listener1, View.OnLongClickListener listener2) {
        activity = crl;
        startTime = System.currentTimeMillis();
        inflater = crl.getLayoutInflater();
        itemClickListener = listener1;
        itemLongClickListener = listener2;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        swapCursor(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        String s;
        // Example: sortMode 2 orders by "ls DESC"; 0 and any unknown value fall back to "created
        // DESC".
        switch (sortMode) {
            case 1:
                s = "ns ASC";
                break;
            case 2:
                s = "ls DESC";
                break;
            case 3:
                s = "dis ASC";
                break;
            default:
                s = "created DESC";
        }
        return new CursorLoader(activity, PhonebookPadContract.CONTENT_URI.buildUpon().build(), ActivityHelper.recentProjection, null, null, s);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the reference to the old cursor; swapCursor does not close it.
        swapCursor(null);
    }

    @Override
    public int getItemCount() {
        Cursor cursor = this.cursor;
        if (cursor == null || cursor.isClosed()) {
            this.cursor = null;
        }
        if (listType == 0) {
            return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        } else {
            // Group mode counts the shared static ServiceStub.groupList, and null counts as zero.
            return ServiceStub.groupList == null ? 0 : ServiceStub.groupList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return listType;
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (listType != 0) {
            ViewHelper.bindGroupItem(activity, (ViewGroup) holder.itemView, (Group) getItem(position), position, taskCallback);
        } else {
            // Type-0 holders carry a ChatItemHolder tag, set in onCreateViewHolder.
            final ChatItemHolder vh = (ChatItemHolder) ((TaggedViewHolder) holder).tag;
            final Cursor cursor = this.cursor;
            cursor.moveToPosition(position);
            // Column 0 holds the numeric id, which becomes the string key that IMWrap looks
            // buddies up by.
            final String hiNo = String.valueOf(cursor.getLong(0));
            final Buddy b = IMWrap.getInstance().getBuddyByHiNo(activity, hiNo);
            // refetch when the stored entry is stale or the buddy is missing
            boolean isUpdateNeeded = System.currentTimeMillis() - cursor.getLong(2) > 86400000L;
            if (isUpdateNeeded || b == null || b.isPlaceholder()) {
                // The fetch runs asynchronously; on success buddyListener re-notifies the whole
                // adapter, which binds this row again.
                IMWrap.getInstance().fetchAndStoreBuddy(activity, hiNo, buddyListener);
            }
            if (b != null) {
                ViewHelper.bindBuddyItem(activity, b, vh, startTime, ViewHelper.MODE_LAST_SEEN);
            } else {
                // With no stored buddy, the row binds a new Buddy built from just the id, so it
                // still shows something.
                ViewHelper.bindBuddyItem(activity, new Buddy(hiNo, "", 1), vh, startTime, ViewHelper.MODE_LAST_SEEN);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup fa, int viewType) {
        final TaggedViewHolder holder;
        final View view;
        // viewType mirrors listType: non-zero inflates a group row, and zero inflates a contact
        // row with a ChatItemHolder in its tag.
        if (viewType != 0) {
            view = inflater.inflate(R.layout.group_my_list_item, fa, false);
            ThemeUtils.applyGroupTheme(view);
            holder = new TaggedViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.sub_select_child, fa, false);
            holder = new TaggedViewHolder(view);
            holder.tag = ViewHelper.createViewHolder(activity, (ViewGroup) view, true);
        }
        view.setBackgroundResource(R.drawable.bkg_lv_selected);
        ThemeUtils.applyTintToView(view);
        // Every row shares the same listeners, which work out the position themselves from the
        // view.
        view.setOnClickListener(itemClickListener);
        view.setOnLongClickListener(itemLongClickListener);
        return holder;
    }


    /**
     * Only code 0 refreshes; the notify is posted to the UI thread, and any exception it throws is
     * dropped.
     */
    private BuddyCallback buddyListener = new BuddyCallback() {
        @Override
        public void onBuddy(int code, Buddy b) {
            if (code == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                    }
                });

            }

        }
    };

    /**
     * Passed to every group row bind; a ret of 0 refreshes the whole list on the UI thread.
     */
    private ITaskCallback.Stub taskCallback = new ITaskCallback.Stub() {
        @Override
        public void notifyTask(int ret, String msg) {
            if (ret == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                    }
                });

            }
        }
    };

    /**
     * Group mode returns the group at pos, or null when there is no list. Contact mode needs a
     * non-null cursor: it moves the cursor to pos and returns the looked-up buddy, which may be
     * null.
     */
    public Object getItem(int pos) {
        if (listType != 0) {
            return (ServiceStub.groupList == null) ? null : ServiceStub.groupList.get(pos);
        }
        cursor.moveToPosition(pos);
        final String hiNo = String.valueOf(cursor.getLong(0));
        return IMWrap.getInstance().getBuddyByHiNo(activity, hiNo);
    }

    public void setListType(int listType) {
        this.listType = listType;
        // Switching to 1 requests the group list, and GroupCallback notifies again when it
        // answers. The notify right after shows whatever groupList already holds.
        if (listType == 1) {
            IMWrap.getInstance().getGroupList(new GroupCallback(this));
        }
        notifyDataSetChanged();
    }


    /** Shows emptyView while the list holds nothing, now and after each change. */
    public void setEmptyView(final android.widget.TextView emptyView) {
        // Only onChanged is overridden, so the empty view follows full notifies; range events such
        // as item inserts leave it as it is.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public Cursor swapCursor(Cursor cursor) {
        try {
            // Passing the current cursor again does nothing and returns null. Otherwise the
            // previous cursor is returned unclosed for the caller to handle.
            if (cursor == this.cursor) {
                return null;
            }
            Cursor old = this.cursor;
            this.cursor = cursor;
            if (cursor != null) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
            return old;
        } catch (Exception e) {
            Logger.logException("ContactsCursAdpter", e);
        }
        return null;
    }

}
