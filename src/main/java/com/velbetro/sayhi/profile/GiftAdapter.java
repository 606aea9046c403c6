package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Gift;
import com.velbetro.sayhi.R;

import java.util.List;

/** The gifts of one category in GiftActivity's grid: the picture and the price. */
class GiftAdapter extends BaseAdapter {
    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<Gift> gifts;

    GiftAdapter(Activity activity, GiftActivity owner, List<Gift> gifts) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.gifts = gifts;
    }

    Gift getGift(int position) {
        return gifts.get(position);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewGroup layout = convertView != null ? (ViewGroup) convertView
                : (ViewGroup) inflater.inflate(R.layout.sub_gift_view, parent, false);
        final Gift gift = gifts.get(position);
        gift.applyBackgroundFromFile(activity, layout);
        ((TextView) layout.findViewById(android.R.id.text1)).setText(activity.getString(R.string.price, gift.getCount()));
        return layout;
    }
}
