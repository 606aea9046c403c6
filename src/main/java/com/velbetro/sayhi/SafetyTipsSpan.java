/*
 * Clickable text span that opens SafetyTipsActivity, passing the sign-up terms button text under
 * the extra key chrl.dt2.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velbetro.sayhi.profile.SafetyTipsActivity;

/*package-private*/ class SafetyTipsSpan extends ClickableSpan {
	
	   final Activity activity;
       SafetyTipsSpan(Activity activity){
          this.activity = activity;
       }
       @Override
       public void onClick(View widget) {	   
    	   // The stored activity serves both as the Intent's context and as the starter.
    	   final Intent safetyTipsActivity = new Intent(activity, SafetyTipsActivity.class);
    	   safetyTipsActivity.putExtra("chrl.dt2",  activity.getString(R.string.sign_up_term_button));
    	   activity.startActivity(safetyTipsActivity);
       }
  
   }
