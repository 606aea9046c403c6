/*
 * Finishes GroupNewsTask when the group list first had to be loaded. On state 0 it searches
 * ServiceStub.groupList, not the passed list, for the task's group, sets its update text from the
 * news string and stores it in ServiceStub.groupMap.
 */
package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.GroupNews;

import app.util.Logger;

import java.util.List;

class GroupNewsCallback extends ITaskCallbackGroup.Stub {
	final String news;
	final GroupNewsTask owner;
	GroupNewsCallback(GroupNewsTask owner,String news){
		this.news = news;
		this.owner = owner;
	}
	@Override
	public void notifyGroups(int state, List<Group> gl, String resId) {
		if (state == 0) {
			try{
				final List<Group> groups = ServiceStub.groupList;
				if (groups != null) {
					// Only the first group with a matching id is updated.
					for (Group gi2 : groups) {
						if (gi2.getGroupId().equals(owner.groupId)) {
							gi2.setUpdate(new GroupNews(news).getDescription());
							ServiceStub.groupMap.put(owner.groupId ,gi2);								
							break;
						}
					}
				}
			}catch(Exception e){
				Logger.e("IMWrap", e);
			}
		}
	}
	/**
	 * Single-group results are ignored.
	 */
	@Override
	public void notifyGroup(int state, Group gi, String resId) {
	}
}
