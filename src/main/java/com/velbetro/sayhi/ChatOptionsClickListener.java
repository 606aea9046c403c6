/*
 * Handles a pick from the chat options dialog by comparing the chosen label text with string
 * resources. The Weibo label starts Weibo login, the mobile-verify label opens phone binding, and
 * any other label opens the VIP screen.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;

import common.china.ChinaServices;

class ChatOptionsClickListener implements DialogInterface.OnClickListener{
	final String[] options ;
	final ChatActivity chatActivity;
	ChatOptionsClickListener(ChatActivity chatActivity, String[] options){
		this.chatActivity = chatActivity;
		this.options = options;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String option = options[which];
		if(option.equals(chatActivity.getString(R.string.bind_weibo))){
           	//login with weibo	   		
			ChinaServices.loginWeibo(chatActivity);
		}
		else if(option.equals(chatActivity.getString(R.string.mobile_verify_title))){
			ActivityHelper.openBindPhone(chatActivity,false);
		}
		else{
			// Every label that matches neither of the two resources above ends here.
			ActivityHelper.openVip(chatActivity);
		}
		
	}}
