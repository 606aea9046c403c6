/*
 * Shows a membership-benefits screen: a toolbar whose up arrow closes the activity, a vertical
 * list of feature rows, an action button and a struck-through text view. VipItemAdapter feeds the
 * list. Its row count is the length of its icon array, so adding or removing an icon resource
 * changes the number of rows. Each row is inflated from sub_item_vip, its three views are looked
 * up once in VipItemViewHolder, and onBindViewHolder fills them by position.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.moxi_app.R;

import helper.WindowHelper;

public class MoxiVipActivity extends AppCompatActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.applyWindowStyle(this);

        setContentView(R.layout.activity_moxi_vip);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran just before;
        // the up arrow it enables reports android.R.id.home, which onOptionsItemSelected turns
        // into finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        VipItemAdapter vipItemAdapter = new VipItemAdapter(this);
        recyclerView.setAdapter(vipItemAdapter);

        View view = findViewById(R.id.button);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MoxiVipActivity.this, "TODO you click button", Toast.LENGTH_SHORT).show();
            }
        });

        TextView tvDiscount = findViewById(R.id.tv_one);
        // Draws this text with a line through it; setFlags assigns the paint's whole flag set to
        // this one flag rather than adding it to the existing ones.
        tvDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Holds the title, icon and description views of one row, found by the platform ids that
     * sub_item_vip must use; a missing id leaves its field null and fails at bind time.
     */
    private static final class VipItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ImageView iconView;
        final TextView descriptionView;

        public VipItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.title);
            iconView = itemView.findViewById(android.R.id.icon);
            descriptionView = itemView.findViewById(android.R.id.text1);
        }
    }

    private static final class VipItemAdapter extends RecyclerView.Adapter {

        private final Context context;

        private final int[] iconResIds = {
                R.drawable.vip_icon_area,
                R.drawable.vip_icon_flip_camera,
                R.drawable.vip_icon_gender,
                R.drawable.vip_icon_sign,
                R.drawable.vip_icon_supervip
        };

        public VipItemAdapter(Context context) {
            this.context = context;
        }
        @Override
        public final int getItemCount()  {
            // Five icons, so five rows, and positions 0 to 4 index iconResIds directly in
            // onBindViewHolder.
            return iconResIds.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)  {
            // The cast holds because onCreateViewHolder only ever returns a VipItemViewHolder. For
            // position 2 this shows the third icon and texts ending in 2.
            VipItemViewHolder vh = (VipItemViewHolder)holder;
            int iconResId = iconResIds[position];
            vh.iconView.setImageResource(iconResId);
            vh.titleView.setText("TODO title:" + position);
            vh.descriptionView.setText("TODO description:" + position);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
            // Passing parent with attachToRoot false gives the row the parent's layout params and
            // leaves attaching it to the RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.sub_item_vip, parent, false);
            return new VipItemViewHolder(view);
        }
    }
}
