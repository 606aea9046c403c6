/*
 * Lists the entries of a string array for the user to pick from and returns the tapped position to
 * the calling activity. The caller supplies the array resource id under "chrl.dt" and an
 * action-bar value under "chrl.dt2"; the result comes back under "chrl.dt".
 */
package com.velbetro.sayhi.chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.ActivityUtils;

public class InfoChooseCategoryActivity extends SwipeActionBarActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        
	    ListView lv = (ListView) ThemeUtils.setContentLayout(this,R.layout.info_choose_category).findViewById(R.id.list);
	    ThemeUtils.applySelectorTint(lv);
	    Intent intent = getIntent();
	    // Falls back to -1 when the caller omits the extra, and passes the value unchanged to
	    // CategoryStore.setupActionBar.
	    int first = intent.getIntExtra("chrl.dt2",-1);
	    CategoryStore.setupActionBar(getSupportActionBar(),first);
	    
	    // The caller must supply a real array resource, because without the extra, -1 reaches
	    // getStringArray, which throws Resources.NotFoundException.
	    String[] s = getResources().getStringArray(intent.getIntExtra("chrl.dt",-1));
	    CategoryAdapter aa = new CategoryAdapter(this,this, s);
	    lv.setAdapter(aa);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	
				Intent intent = new Intent();
				// The key that carried the input resource id now carries the chosen row position;
				// tapping the third row returns 2.
				intent.putExtra("chrl.dt", arg2);
				setResult(RESULT_OK, intent);
				finish();
			}
	    });
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home: {
            // Up navigation finishes the screen through ActivityUtils without setting a result.
            ActivityUtils.finishActivity(this, false);
            return true;
        }

        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
