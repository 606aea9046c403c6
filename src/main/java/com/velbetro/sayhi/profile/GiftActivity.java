/*
 * Shows a grid of gifts split into three category tabs for the buddy passed in the intent.
 * loadGifts maps the selected tab to a category name and takes the cached list from the IMWrap
 * singleton. When nothing is cached, it requests the list and leaves the grid empty. Tab clicks
 * disable the chosen button, re-enable the other two and reload. A broadcast receiver listens for
 * four actions between onStart and onStop. Dialog id 1198 builds a credits dialog.
 */
package com.velbetro.sayhi.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Gift;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.IMWrap;

import java.util.List;

public class GiftActivity extends Activity implements View.OnClickListener {

	
	
	GiftAdapter adapter;
	
	private GridView gridView ;
	
	
	Buddy buddy;
	/**
	 * Starts on button1, which loadGifts maps to "common".
	 */
	int selectedTab = android.R.id.button1;
	boolean hasExtra = false;
    private String extraValue;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		com.melrabex.chatroulette.plugin.ThemeUtils.setThemedContentView(this, R.layout.gift);
		Intent intent = getIntent();
		buddy = intent.getParcelableExtra("chrl.dt");
		hasExtra = intent.getBooleanExtra("chrl.dt2", false);
		if(hasExtra){
			// The string extra is read only when the boolean flag extra is true; otherwise
			// extraValue stays null.
			extraValue=intent.getStringExtra("chrl.dt3");
		}
		
		
		GridView gv = gridView = (GridView)findViewById(android.R.id.list);
        // The activity itself serves as the context-menu listener, because Activity implements
        // that interface.
        gv.setOnCreateContextMenuListener(this);
        gv.setOnItemClickListener(new GiftItemClickListener(this));
        
        findViewById(android.R.id.closeButton).setOnClickListener(this);

        findViewById(android.R.id.button1).setOnClickListener(this);
        findViewById(android.R.id.button2).setOnClickListener(this);
        findViewById(android.R.id.button3).setOnClickListener(this);

        
        loadGifts();
	}
	
	void loadGifts(){
	    String category="";
	    // An id outside the three tab buttons leaves category unset, and that value is passed to
	    // IMWrap.
	    switch(selectedTab){
	    case android.R.id.button1:
	        category="common";
	        break;
	    case android.R.id.button2:
	        category="cool";
	        break;
	    case android.R.id.button3:
	        category="flashy";
	        break;
	    }
	    
	    final List<Gift> list = IMWrap.getInstance().getGifts(category);
	    
	    if(list==null){
	        // Not cached yet: request the list and show nothing until it arrives
	        IMWrap.getInstance().requestGifts(category);
	        gridView.setAdapter(null);
	    }else{
	        adapter = new GiftAdapter(this, this, list);
            
            gridView.setAdapter(adapter);
	    }
	}
	
    @Override
    public void onClick(View v){
        final int id=v.getId();
        if(id==android.R.id.closeButton){
            finish();
        }else{
            // The disabled button marks the active tab. Each case re-enables the other two, so
            // only one tab is disabled at a time.
            selectedTab=id;
            v.setEnabled(false);
            switch(id){
            case android.R.id.button1:
                findViewById(android.R.id.button2).setEnabled(true);
                findViewById(android.R.id.button3).setEnabled(true);
                break;
            case android.R.id.button2:
                findViewById(android.R.id.button1).setEnabled(true);
                findViewById(android.R.id.button3).setEnabled(true);
                break;
            case android.R.id.button3:
                findViewById(android.R.id.button1).setEnabled(true);
                findViewById(android.R.id.button2).setEnabled(true);
                break;
            }
            loadGifts();
        }
    }

	private final BroadcastReceiver giftReceiver = new GiftReceiver(this);

    private final IntentFilter filter=new IntentFilter();
    {
        filter.addAction("chrl.aem");
        filter.addAction("chrl.pcd");
        filter.addAction("chrl.gil");
        filter.addAction("chrl.gba");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(giftReceiver, filter);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts arriving while the activity is
        // stopped are not delivered to it.
        unregisterReceiver(giftReceiver);
    }
    
    @SuppressLint("NewApi")
	@Override
    protected Dialog onCreateDialog(int id) {
    	// Delegates to the two-argument version with null args so both entry points share one
    	// switch.
    	return onCreateDialog(id,null);
    }
	@Override
    protected Dialog onCreateDialog(int id, Bundle args){
    	AlertDialog dialog=null;
    	switch(id){
		case 1198:
			dialog=com.melrabex.chatroulette.dialog.CreditsDialog.create(this);
			break;
    	}
    	// Any id other than 1198 returns null.
    	return dialog;
    }

    // Maps a gift category to the id of its tab button.
    static int getTabId(String category) {
        // Inverts the switch in loadGifts. "cool" gives button2, and any string other than
        // "common" or "cool" (for example "flashy") gives button3. A null category throws
        // NullPointerException at equals.
        return category.equals("common") ? android.R.id.button1
                : category.equals("cool") ? android.R.id.button2 : android.R.id.button3;
    }
}
