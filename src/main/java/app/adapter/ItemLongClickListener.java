/*
 * On a long click, opens the ChatCursorAdapter's item menu for the captured holder at its position
 * read at click time. Returning true consumes the event.
 */
package app.adapter;

import android.view.View;

import common.customview.TaggedViewHolder;

class ItemLongClickListener implements View.OnLongClickListener {
    final ChatCursorAdapter adapter;
    final TaggedViewHolder holder;


    ItemLongClickListener(ChatCursorAdapter adapter,
                          TaggedViewHolder holder) {
        this.adapter = adapter;
          this.holder = holder;
    }


    @Override
    public boolean onLongClick(final View v) {
        adapter.showItemMenu(holder, holder.getAdapterPosition());
        return true;
    }
}
