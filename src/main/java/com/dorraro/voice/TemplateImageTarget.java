package com.dorraro.voice;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import adapter.BuddyViewHolder;

/** Shows a template's thumbnail in its cell, unless the cell was recycled for another position meanwhile. */
final class TemplateImageTarget extends CustomTarget<Drawable> {
    private final int position;
    private final BuddyViewHolder holder;

    TemplateImageTarget(int position, BuddyViewHolder holder) {
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (holder.getAdapterPosition() == position) {
            ((ImageView) holder.itemView).setImageDrawable(resource);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        ((ImageView) holder.itemView).setImageDrawable(placeholder);
    }
}
