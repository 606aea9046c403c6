/*
 * Receives the result of an account-deletion request and applies it on the UI thread, because
 * notifyTask is an AIDL callback that may arrive on a binder thread.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.preference.PreferenceScreen;

import common.utils.AppUtils;

/*package-private*/ class DeleteAccountCallback extends ITaskCallback.Stub {
	final Activity activity;
	final PreferenceScreen screen;
	DeleteAccountCallback(Activity activity , PreferenceScreen screen) {
		this.activity = activity; 
		this.screen =screen;
	}

	@Override
	public void notifyTask(final int state, final String status) {
		activity.runOnUiThread(new Runnable(){
        	public void run(){
        		try{
    				// State 0 records the deletion in prefs, retitles the delete-account
    				// preference to its cancel text and toasts success. A failure with a null or
    				// empty status shows nothing, and any exception in this block is dropped.
    				if(state==0){ 
    					AppPrefs.setAccountDeleted(activity, true);
    					screen.findPreference("pre_delete_account")
    							.setTitle(activity.getString(R.string.delete_account_cancel));
    					AppUtils.showToast(activity, R.string.delete_account_done);  					
    				}else if(status!=null && status.length() >0){
    					AppUtils.showLongMessage(activity, status);
    				}
    			}catch(Exception e){}
        	}
        });
	}
}
