package com.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The seven days of the sign-in reward; the day that can be claimed is enabled, a tap on it claims it. */
public class SignInAdapter extends RecyclerView.Adapter<SignInAdapter.Holder> {
    private final Activity activity;
    private final String[] titles;
    private View.OnClickListener listener;
    private int day = -1;
    private boolean claimable;

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) {
            super(v);
        }
    }

    public SignInAdapter(Activity activity, String[] titles, RelativeLayout root) {
        this.activity = activity;
        this.titles = titles;
    }

    public void setDay(int day, boolean claimable) {
        this.day = day;
        this.claimable = claimable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView v = new TextView(activity);
        v.setPadding(16, 16, 16, 16);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView v = (TextView) holder.itemView;
        v.setText(activity.getString(com.velbetro.sayhi.R.string.day_n, position + 1) + "\n" + titles[position]);
        boolean on = position == day && claimable;
        v.setEnabled(on);
        v.setOnClickListener(on ? listener : null);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
