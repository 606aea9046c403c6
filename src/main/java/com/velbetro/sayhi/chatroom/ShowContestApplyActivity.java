/*
 * Shows a contest's description and banner, parsed from the same "chrl.dt" extra the contest
 * screen forwards, with a create button that hands off to ContestHelper.startCreate. A RESULT_OK
 * returned for request code 997 is passed on as this activity's own result, so the screen that
 * opened it can see the outcome.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.structs.Contest;
import com.melrabex.chatroulette.ui.LayoutHelper;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

public class ShowContestApplyActivity extends SwipeActionBarActivity implements View.OnClickListener{

	private Contest contest;



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        LayoutHelper.setContentView(this, R.layout.show_contest_apply);
        
        
        // Parsed before the views below are filled, since both the description and the banner read
        // from it.
        this.contest = Contest.parse(getIntent().getStringExtra("chrl.dt"));
        
        
        this.findViewById(R.id.bt_create).setOnClickListener(this);
        
        TextView tvDescription =(TextView) this.findViewById(R.id.tv_description);
        
        tvDescription.setText(contest.description);
        
        
        
        
        ImageView ivBanner = (ImageView)this.findViewById(R.id.iv_banner);
        
        this.contest.loadBanner(this, ivBanner,true);
        
    }
	
	
	
	
	

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.bt_create:
			ContestHelper.startCreate(this);
			break;
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 997:
			// Other result codes leave this activity's result unset, and other request codes go to
			// the superclass.
			if(resultCode == Activity.RESULT_OK){
				setResult(Activity.RESULT_OK);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	
	
	
}
