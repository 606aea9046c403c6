/*
 * Asks how many new items each of a list of groups has since a per-group timestamp. The
 * constructor sends ids and timestamps as comma-joined strings. updateGroups later reads the "d"
 * array by position, so it must match the order of groups and timestamps.
 */
package app.group.request;

import android.content.Context;

import app.request.BaseRequest;
import app.request.JsonRequest;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ActivityHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupCheckRequest extends JsonRequest {
	private final List<Group> groups;
	private final long[] timestamps;

	/**
	 * groups and timestamps each need at least one entry. If either is empty, reading its last
	 * element throws.
	 */
	public GroupCheckRequest(final String handle, final List<Group> groups, final long[] timestamps) {
		super(true,true);
		this.groups = groups;
		this.timestamps = timestamps;
		client.putString("gt","gcm");
		client.putString("h", handle);
		StringBuilder sb = new StringBuilder();
		final int lastIndex = groups.size() - 1;
		for(int i = 0; i < lastIndex; i++) {
			final Group group = groups.get(i);
			sb.append(group.getGroupId()).append(",");
		}
		sb.append(groups.get(lastIndex).getGroupId());
		client.putString("gid", sb.toString());
		sb = new StringBuilder();
		final int lastIndex2 = timestamps.length - 1;
		for (int i = 0; i < lastIndex2; i++) {
			sb.append(timestamps[i]).append(",");
		}
		sb.append(timestamps[lastIndex2]);
		client.putString("ts", sb.toString());
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}
	
	/**
	 * Sets each group's unread count from "d". When the count is above zero, it also refreshes the
	 * recent provider for that group id.
	 */
	public List<Group> updateGroups(Context context) throws JSONException {
		final JSONArray jsonArray = response.getJSONArray("d");
		final int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			Group grp = groups.get(i);
			int numNewMemos = jsonArray.getInt(i);
			grp.setUnreadCount(numNewMemos);
			if (numNewMemos > 0) {
				long ts = 0;
				// A zero timestamp stays 0. Any other value is offset by
				// BaseRequest.lastRequestTime, so 500 plus 1000 gives 1500.
				if (timestamps[i] != 0) {
					ts = timestamps[i] + BaseRequest.lastRequestTime;
				}
				ActivityHelper.refreshRecentProvider(context.getContentResolver(), grp.getGroupId(), (short)-1, ts);
			}
		}
		return groups;
	}
}
