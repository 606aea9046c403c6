/*
 * Forwards a click on a chat row to the ChatCursorAdapter's handleItemClick, passing along the
 * TaggedViewHolder captured when this listener was created.
 */
package app.adapter;

import android.view.View;

import common.customview.TaggedViewHolder;

class ItemClickListener implements View.OnClickListener {
    final ChatCursorAdapter adapter;
    final TaggedViewHolder holder;


    ItemClickListener(ChatCursorAdapter adapter,
            TaggedViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        adapter.handleItemClick(holder);
    }
}
