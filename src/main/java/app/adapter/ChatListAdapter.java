/*
 * Runs a RecyclerView over a Cursor of recent chats. Column 0 holds an id and column 1 a short
 * value, and the value -1 marks a group row whose id is the negated column-0 value. Every other
 * row is a buddy. Profiles that are not found locally are shown as temporary objects and fetched
 * in the background. ReloadListener, GroupTaskCallback and taskCallback then call
 * notifyDataSetChanged on the UI thread. Rows send taps to onRowClick and long presses to
 * showContextMenu through small listener classes, and ContextMenuClickListener carries out the
 * chosen menu action.
 */
package app.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.UiWrapper;
import com.velbetro.sayhi.chatview.ViewHelper;

import app.dialog.DialogFactory;
import app.ui.widget.ChatItemHolder;
import app.util.Logger;

import common.customview.TaggedViewHolder;
import common.utils.Navigator;

import java.util.ArrayList;
import java.util.HashSet;

public class ChatListAdapter extends RecyclerView.Adapter {

    protected Cursor cursor;
    final AppCompatActivity activity;
    private final ContentResolver resolver;
    private final LayoutInflater inflater;
    /**
     * Group ids with a profile request still open. GroupTaskCallback removes an id only on a
     * successful reply, so after a failure this adapter does not request that group again.
     */
    final HashSet<String> pendingIds = new HashSet<>();
    final UiWrapper listener;

    public ChatListAdapter(AppCompatActivity activity, UiWrapper listener) {
        this.activity = activity;
        this.resolver = activity.getContentResolver();
        this.inflater = activity.getLayoutInflater();
        setHasStableIds(true);
        this.listener = listener;
    }


    /**
     * Returns the cursor being replaced so the caller can close it, or null when the same cursor
     * is passed again. Both a new cursor and null trigger a full refresh.
     */
    public Cursor swapCursor(Cursor c) {
        if (c == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        this.cursor = c;
        if (c != null) {
            notifyDataSetChanged();
        }else {
            notifyDataSetChanged();
        }
        return oldCursor;
    }


    @Override
    public long getItemId(int position) {
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : 0;
    }

    @Override
    public int getItemCount() {
        // A closed cursor is dropped and treated as empty, so later calls see no cursor.
        if (cursor != null && !cursor.isClosed()) {
            return cursor.getCount();
        }
        cursor = null;
        return 0;
    }

    @Override
    public int getItemViewType(final int position) {
        Cursor c = cursor;
        c.moveToPosition(position);
        // View type 0 is a buddy row and 1 is a group row. RecyclerView only asks about positions
        // below getItemCount, so the cursor is set whenever this runs.
        return c.getShort(1) != -1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final TaggedViewHolder hd = (TaggedViewHolder) viewHolder;
        final View view = hd.itemView;
        final Cursor c = cursor;
        c.moveToPosition(position);

        if (c.getShort(1) != -1) {
            String id = String.valueOf(c.getLong(0));
            final ChatItemHolder vh = (ChatItemHolder) hd.tag;
            Buddy b = IMWrap.getInstance().getBuddyByHiNoW(resolver, id);
            // An unknown buddy is shown as Buddy(id, "", 1) and stored in ServiceStub.buddyCache.
            // Its profile is then fetched, and ReloadListener refreshes the list when the fetch
            // answers.
            if (b == null) {
                b = new Buddy(id, "", 1);
                ServiceStub.buddyCache.put(id, b);
                IMWrap.getInstance().fetchAndStoreBuddy(activity, id, new ReloadListener(this));
            }
            ViewHelper.bindBuddyItem(activity, b, vh, System.currentTimeMillis(), 0);

        } else {
            // Group rows store a negated id. For example, a column-0 value of -42 gives the group
            // id "42".
            String id = String.valueOf(-c.getLong(0));
            Group gp = IMWrap.getInstance().getGroupByName(this.activity, id);
            if (gp == null) {
                gp = Group.ofId(id);
                if( !pendingIds.contains(id)){
                    pendingIds.add(id);
                    IMWrap.getInstance().getGroupProfileById(this.activity, id , new GroupTaskCallback(this));
                }
            }
            ViewHelper.bindGroupItem(this.activity, (ViewGroup) view, gp, position, taskCallback);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Group rows get no ChatItemHolder, so their TaggedViewHolder tag stays null. Only buddy
        // rows use a tag in onBindViewHolder.
        ChatItemHolder vh = null;
        View rowView = null;
        if (viewType == 1) {
            rowView = inflater.inflate(R.layout.group_my_list_item, parent, false);
            ThemeUtils.applyGroupTheme(rowView);
        } else {
            rowView = inflater.inflate(R.layout.sub_select_child, parent, false);
            vh = ViewHelper.createViewHolder(this.activity, (ViewGroup)rowView,true);
        }
        final TaggedViewHolder viewHolder = new TaggedViewHolder(rowView);
        viewHolder.tag = vh;
        if (rowView != null) {
            rowView.setBackgroundResource(R.drawable.bkg_lv_selected);
            ThemeUtils.applyTintToView(rowView);
            // The listeners keep the holder rather than a position and read getAdapterPosition
            // when triggered, so they follow rows that have moved.
            rowView.setOnLongClickListener(new ItemLongClickListener2(this,viewHolder));
            rowView.setOnClickListener(new ItemClickListener2(this,viewHolder));
        }
        return viewHolder;
    }

    public Object getItemAt(int position) {
        final Cursor c = cursor;
        c.moveToPosition(position);
        final boolean isGroup = c.getShort(1) == -1;
        String id = String.valueOf(isGroup ? -c.getLong(0) : c.getLong(0));
        if (isGroup){
            final Group gp = IMWrap.getInstance().getGroupByName(this.activity, id);
            if (gp == null){
                return Group.ofId(id);
            }
            return gp;
        }else{
            // May return null for an unknown buddy. Both callers return early in that case.
            return IMWrap.getInstance().getBuddyByHiNoW(resolver, id);
        }
    }

    public void onRowClick(final TaggedViewHolder hd ) {
        final int pos = hd.getAdapterPosition();
        // A negative position means the holder no longer matches an adapter row.
        if(pos<0) return;
        final Object o = getItemAt(pos);
        if (o == null){
            return;
        }
        if( o instanceof Buddy){
            Navigator.openChat(this.activity, (Buddy)o);
        }else if(o instanceof Group){
            Navigator.openGroupChat(this.activity, (Group)o);
        }
    }

    /**
     * Shows the context menu for a buddy row; group rows have none.
     */
    public void showContextMenu(final int pos){
        if(pos<0) return;
        final Object o = getItemAt(pos);
        if( o == null || o instanceof Group) {
            return;
        }
        Buddy b = (Buddy)o;
        ArrayList<String> options = new ArrayList<>();
        final Activity a = activity;

        // System accounts only offer removing all messages. The add option appears only when
        // ActivityHelper.existsRecent is false for this buddy. ContextMenuClickListener matches
        // these labels by text, so their order does not matter.
        if (b.isSystemAccount()) {
            options.add(a.getString(R.string.remove_all_messages));
        } else {
            options.add(a.getString(R.string.ctx_profile));
            options.add(a.getString(R.string.title_clear_history));
            if (!ActivityHelper.existsRecent(this.activity, b.getId())) {
                options.add(a.getString(R.string.ctx_add));
            }
            options.add(a.getString(R.string.ctx_add_shortcut));
            options.add(a.getString(R.string.report_abuse));
        }
        DialogFactory.showListDialog(a, options, b.getDisplayName(a), b.getSmallAvatar(a), new ContextMenuClickListener(this,options,a,b));
    }

    private ITaskCallback.Stub taskCallback = new ITaskCallback.Stub() {
        @Override
        public void notifyTask(final int errorCode, String result) {
            // Only errorCode 0 triggers a refresh. It is posted to the UI thread, and any
            // exception is logged instead of being thrown.
            if (errorCode == 0) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            ChatListAdapter.this.notifyDataSetChanged();
                        }catch(Exception ignore){
                            Logger.logError("RectAdper",ignore);
                        }
                    }});
            }
        }
    };



}
