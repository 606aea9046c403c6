package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import common.utils.AppUtils;
import common.utils.Navigator;

/**
 * The help page of group creation (its first, plan page): what a group is and what the plans offer.
 */
public class GroupHelpActivity extends SwipeActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        final int pad = AppUtils.dpToPx(this, 16);
        text.setPadding(pad, pad, pad, pad);
        text.setText(R.string.group_help_text);
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.group_create);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Navigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
