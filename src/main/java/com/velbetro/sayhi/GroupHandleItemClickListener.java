/*
 * Opens the profile of the user behind a tapped group request: the clicked position is looked up
 * in the activity's adapter, and that request's buddy is handed to Navigator.
 */
package com.velbetro.sayhi;

import android.view.View;
import android.widget.AdapterView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.GroupMessage;

import common.utils.Navigator;

class GroupHandleItemClickListener implements AdapterView.OnItemClickListener{

	final GroupHandleApplyActivity activity;
	
	GroupHandleItemClickListener(GroupHandleApplyActivity act){
		activity = act;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		final GroupMessage msg = activity.adapter.getRequestAt(position);
		final Buddy buddy = msg.getBuddy();
	
		Navigator.openBuddyProfile(activity, buddy);
	}
}
