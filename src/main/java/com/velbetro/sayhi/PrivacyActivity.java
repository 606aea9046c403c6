/*
 * Screen that shows a privacy text. onCreate inflates a themed layout, tints the container
 * background and passes the text view to a PrivacyLoaderRunnable, which runs on ServiceStub's
 * shared executor instead of inline in onCreate.
 */
package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.melrabex.chatroulette.plugin.ThemeUtils;

import common.utils.Navigator;

public class PrivacyActivity extends SwipeActionBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.inflateThemedLayout(this, R.layout.activity_privacy);
        ThemeUtils.applyBackgroundColor(findViewById(R.id.container));
        TextView tv= findViewById(android.R.id.text1);
        ServiceStub.executor.execute(new PrivacyLoaderRunnable(this,tv));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes the screen with the app's finish transition, and the call
                // still falls through to the superclass.
                Navigator.finishWithTransition(this, false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
