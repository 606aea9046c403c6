/*
 * Binds the IM service for an IMWrap. Once connected, the binder is wrapped as IIMService and
 * stored in owner.service, which LoginTask and ShowBuddyTask check before calling it. A supplied
 * buddy becomes ServiceStub.currentBuddy and is written to the content provider when it is absent.
 * When no session exists, a login with stored credentials is started.
 */
package com.velbetro.sayhi;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melrabex.chatroulette.structs.Buddy;

import app.util.Logger;

class BuddyServiceConnection implements ServiceConnection {
	final IMWrap owner;
	final Buddy buddy;
	final Context context;
	BuddyServiceConnection(IMWrap owner,Buddy buddy,Context cpWrapper){
		this.owner = owner;
		this.buddy = buddy;
		this.context = cpWrapper;
	}
	@Override
    public void onServiceConnected(ComponentName name, IBinder service) {    	
		owner.service = IIMService.Stub.asInterface(service);
		// Stub.asInterface returns null for a null binder, and in that case nothing else runs.
		if(owner.service!=null){
			final Buddy buddy = this.buddy;
			try{
				if (buddy != null) {
					final Context context = this.context;
					ServiceStub.currentBuddy = buddy;
					ActivityHelper.refreshBuddyIfNotExist(context.getContentResolver(),buddy);
				}    
				// This check runs whether or not a buddy was given, so binding without a buddy can
				// still start the stored-credential login.
				if (!ServiceStub.isLoggedIn()) {
		    		RouletteService.connectWithStoredCredentials(context,owner.service);
		    	}
			}catch(Exception e){
				Logger.e("IMWrap",e);
			}
		}
    }
	@Override
	public void onServiceDisconnected(ComponentName name) {}
}
