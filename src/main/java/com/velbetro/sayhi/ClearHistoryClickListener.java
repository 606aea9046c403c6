/*
 * Confirm handler that calls deleteRecents with null, toasts that history is cleared and sets
 * activity result 168 for the activity's caller.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import common.utils.AppUtils;

//package-private 
class ClearHistoryClickListener implements DialogInterface.OnClickListener{
 final Activity activity;
 ClearHistoryClickListener(Activity activity){
	 this.activity = activity;
 }
  @Override
  public void onClick(DialogInterface dialog, int which) {
	ActivityHelper.deleteRecents(activity, null);
	AppUtils.showToast(activity,R.string.history_cleared);
	activity.setResult(168);
  }

}
