package com.velbetro.sayhi;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    private final SmileySettingsActivity.SmileyAdapter adapter;
    private final SmileySettingsActivity.SmileyViewHolder holder;

    DeleteClickListener(SmileySettingsActivity.SmileyAdapter adapter,
                        SmileySettingsActivity.SmileyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final int position = holder.getAdapterPosition();
        // Negative positions such as -1 skip the delete. The item is removed before the adapter is
        // told of the removal at the same index.
        if (position == -1 || position < 0) return;
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
