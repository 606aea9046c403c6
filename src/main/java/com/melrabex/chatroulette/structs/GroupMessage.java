/*
 * Serializable snapshot of one buddy's message in a group: the group's id (kept in groupName) and
 * name (kept in groupCategory), the text, a timestamp and an unread count, the only field that can
 * change after construction. The getBuddy* accessors return the buddy's id, avatar and account
 * name. Equality uses only the buddy id and group id, so two messages from one buddy in one group
 * are equal whatever their text, time or unread count.
 */
package com.melrabex.chatroulette.structs;

import java.io.Serializable;

public class GroupMessage implements Serializable {
	private final String groupName;
	private final String groupCategory;
	private final String message;
	private final long timestamp;
	private final Buddy buddy;
	private int unread;

	public GroupMessage(final Group g, final Buddy b, final String msg,
			final long ts, final int unread) {
		this.groupName = g.getGroupId();
		this.groupCategory = g.getName();
		this.message = msg;
		this.buddy = b;
		this.unread = unread;
		this.timestamp = ts;
	}

	public String getBuddyFashion() {
		return buddy.getId();
	}

	public String getBuddyMarital() {
		return buddy.getAvatar();
	}

	public String getBuddyHairColor() {
		return buddy.getAccountName();
	}

	public String getMessage() {
		return message;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Buddy getBuddy() {
		return buddy;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupCategory() {
		return groupCategory;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GroupMessage) {
			final GroupMessage o2 = (GroupMessage) o;
			if (o2.getBuddy().getId().equals(buddy.getId())
					&& o2.getGroupName().equals(groupName)) {
				return true;
			}
		}
		return false;
	}

}
