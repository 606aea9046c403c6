package app.adapter;

import android.view.View;

import common.customview.TaggedViewHolder;

/**
 * Sends a long press to ChatListAdapter.showContextMenu using the holder's position at press time.
 */
class ItemLongClickListener2 implements View.OnLongClickListener {

    final ChatListAdapter owner;
    final TaggedViewHolder holder;

    ItemLongClickListener2(ChatListAdapter owner, TaggedViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.showContextMenu(holder.getAdapterPosition());
        // Returning true marks the long press as handled, so no normal click is also delivered.
        return true;
    }
}
