package com.velbetro.sayhi.chatroom;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.NavigationUtils;

/**
 * The exchange screen's help: how shows earn crystals (price, tips, shares) and that crystals redeem.
 */
public class ShowTutorialActivity extends SwipeActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        final int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(getString(R.string.show_price_explain) + "\n\n"
                + getString(R.string.show_share_rewards_explain_short) + "\n\n" + getString(R.string.redeem_about));
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.redeem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavigationUtils.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
