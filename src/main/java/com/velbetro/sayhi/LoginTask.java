/*
 * Deferred login action. perform passes the force flag, login name, password, token and callback
 * to the IM service's signUp, does nothing when the service is unbound, and logs any exception
 * from the call.
 */
package com.velbetro.sayhi;

import app.ui.widget.PendingAction;

import app.util.Logger;

class LoginTask implements PendingAction {
	final boolean forceLogin;
	final String loginName;
	final String password;
	final ITaskCallback.Stub callback;
	final IMWrap owner;
	final String token;
	LoginTask( IMWrap owner,final boolean forceLogin,final String loginName,final String password,final ITaskCallback.Stub callback,String token){
		this.owner = owner;
		this.forceLogin=forceLogin;
		this.loginName = loginName;
		this.password= password;
		this.callback= callback;
		this.token = token;
	}
	@Override
	public void perform() {
		// owner.service is set by BuddyServiceConnection once the service connects.
		if(owner .service!= null){
			try {
				owner .service.signUp(forceLogin,loginName,password, true,callback,token);
			} catch (Exception e) {
				Logger.e("IMWrap", "ERROR in login", e);
			}
		}
	}


}
