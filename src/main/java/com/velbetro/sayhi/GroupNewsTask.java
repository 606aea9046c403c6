/*
 * Fetches a group's news timestamps and writes the first one, as a GroupNews description, onto the
 * matching group in ServiceStub.groupList and groupMap. When the group list is not loaded, it asks
 * the owner for it with a GroupNewsCallback that applies the same update. The caller's callback
 * gets the state code with the item list, null on a failure, or 195 when an exception is thrown.
 */
package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupNews;

import app.group.request.GroupTimestampRequest;
import app.request.ListRequest;
import app.ui.widget.ObjectCallback;
import app.util.Logger;

import java.util.List;

class GroupNewsTask implements Runnable {
	final ObjectCallback callback;
	final String groupId;
	final IMWrap owner;
	GroupNewsTask(IMWrap owner,String groupId,ObjectCallback callback){
		this.owner = owner;
		this.groupId = groupId;
		this.callback = callback;
	}
	@Override
	public void run() {
		try {
			final ListRequest<String> request = new GroupTimestampRequest(ServiceStub.hiNo, groupId);
			final int stateCode = request.execute();
			if(stateCode==0){
				final List<String> l = request.getItems();
				// A null or empty list skips the update but still reaches the callback with state
				// 0.
				if(l!=null && l.size()>0){
					final List<Group> groups = ServiceStub.groupList;
					if (groups != null) {
						for (Group gi2 : groups) {
							if (gi2.getGroupId().equals(groupId)) {
								gi2.setUpdate(new GroupNews(l.get(0)).getDescription());
								ServiceStub.groupMap.put(groupId ,gi2);								
								break;
							}
						}
					} else {
						owner.getGroupList(new GroupNewsCallback(this,l.get(0)));
					}
					
				}
				// Called after the update attempt, including the case where the group list was
				// only requested.
				callback.onItem(stateCode, l);	
			}
			else{
				callback.onItem(stateCode, null);
			}	
		} catch (Exception e) {
			Logger.e("IMWrap", "ERROR in gpGetNsLst", e);
			try{
				callback.onItem(195, null);
			}catch(Exception e2){
				
			}
		}
	}
}
