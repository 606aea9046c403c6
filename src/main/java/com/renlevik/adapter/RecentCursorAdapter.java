/*
 * Lists recent conversations from a cursor that mixes buddy chats and groups. Column 1 is a type:
 * -1 marks a group whose id is stored negated in column 0, and any other value marks a buddy whose
 * id is column 0. getItem and getView both decode rows this way, and getItemViewType keeps the two
 * row layouts in separate recycle pools. A buddy that isn't loaded yet gets a placeholder
 * registered in BuddyRegistry, plus a fetch whose callback is built with this adapter.
 */
package com.renlevik.adapter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrabex.chatroulette.interfaces.BuddyItemHolder;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.ui.ThemeHelper;
import com.velbetro.sayhi.BuddyCallback;
import com.velbetro.sayhi.BuddyRegistry;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.viewhelper.ReplyCache;

import app.util.Logger;

public class RecentCursorAdapter extends SimpleCursorAdapter {
	
	/**
	 * Passed to ReplyCache.bindGroupItem for every group row.
	 */
	private BuddyCallback listener = new RecentGroupListener(this);

    final ChatrouletteNew activity;
    private final LayoutInflater inflater;
    private final ContentResolver resolver;
    

    public RecentCursorAdapter(ChatrouletteNew ctx) {
        // Starts with no cursor, and flags 0 disable the adapter's own requery behaviour; rows are
        // bound in getView rather than through this column mapping.
        super(ctx, R.layout.sub_select_child_view, null, new String[] {"myself", "created"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        activity = ctx;
        resolver = ctx.getContentResolver();
        inflater = ctx.getLayoutInflater();
    }
    
    @Override
	public Object getItem(int position) {
    	final Cursor c = getCursor();
        c.moveToPosition(position);
        final short type = c.getShort(1);
        // Group ids are stored negated, e.g. column 0 = -42 gives group id "42"; an unknown group
        // falls back to Group.fromId.
        if (type == -1) {
        	// group case
        	final String id = String.valueOf(-c.getLong(0));
        	Group group = IMWrap.getInstance().findGroup(activity, id);
        	if (group == null) {
        		group = Group.fromId(id);
        	}
        	return group;
        } else {
	        final String id = String.valueOf(c.getLong(0));
	        // This may be null for a buddy not yet loaded, a case that getView covers with a
	        // placeholder.
	        Buddy b = IMWrap.getInstance().loadBuddy(resolver, id);
	        return b;
        }
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = null;
    	final Cursor c = getCursor();
        c.moveToPosition(position);
        
        final short type = c.getShort(1);
        
        if (type == -1) {
            // group case
            
            final String id = String.valueOf(-c.getLong(0));

            Group group = IMWrap.getInstance().findGroup(activity, id);
            if (group == null) {
                group = Group.fromId(id);
            }
            
            // getItemViewType gives groups their own recycle pool, so any convertView here was
            // built from the group layout.
            if (convertView == null) {
                // initialize view
                v = inflater.inflate(R.layout.group_my_list_item, parent, false);
                ThemeHelper.styleGroupItem(v);
            } else {
                v = convertView;
            }
            ReplyCache.bindGroupItem(activity, (ViewGroup)v, group, position, listener);
                
        } else {
            // buddy chat case

            final String openid = String.valueOf(c.getLong(0));
            Buddy buddy;
            final BuddyItemHolder holder;
            
            IMWrap ce = IMWrap.getInstance();
            buddy = ce.loadBuddy(resolver, openid);
            
            if (convertView == null) {
                // initialize view
                v = inflater.inflate(R.layout.sub_select_child_view, parent, false);
                holder = ReplyCache.createBuddyHolder(activity, (ViewGroup) v, true);
            } else {
                v = convertView;
                holder = (BuddyItemHolder) v.getTag();
            }
            
            // update view
            if (buddy == null) {    
                // not loaded yet: show a placeholder and fetch the buddy
                buddy = new Buddy(openid, "", 1);

                // The placeholder is registered before the fetch starts; RecentBuddyCallback is
                // built with this adapter.
                BuddyRegistry.buddies.put(openid, buddy);
                IMWrap.getInstance().fetchBuddy(activity, openid, new RecentBuddyCallback(this));
            }
        
            ReplyCache.bindBuddyItem(activity, buddy, holder, System.currentTimeMillis(), ReplyCache.DEFAULT_MODE);
        }
        
        return v;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final Cursor c = getCursor();
        c.moveToPosition(position);
        // Returns 0 for buddy rows and 1 for group rows, inside the 0..1 range that
        // getViewTypeCount allows.
        return c.getShort(1) != -1? 0 : 1;
    }

    public final void refresh() {
        try {
            // Any exception from notifying observers is logged instead of propagating to the
            // caller.
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException("RecentCursorAdapter", e);
        }
    }

}
