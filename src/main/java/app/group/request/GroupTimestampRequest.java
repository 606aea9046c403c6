/*
 * Lists a group's entries and keeps a timestamp per group id in a static map shared by every
 * instance. The constructor sends the stored value as "ts" and seeds 0 for an unseen group.
 * parseItem keeps each item's raw JSON text and lowers the stored value to any smaller "ts" it
 * meets.
 */
package app.group.request;

import app.request.ListRequest;

import com.velbetro.sayhi.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTimestampRequest extends ListRequest {
	
	private final String groupId;
	private static HashMap<String, Long> lastTimestamps = new HashMap<String, Long>();
	
	public GroupTimestampRequest(final String handle, final String groupId) {
		super(true);
		this.groupId = groupId;
		client.putString("h", handle);
		client.putString("gt","ggn");
		client.putString("gid", groupId);
		Long ts = lastTimestamps.get(groupId);
		if (ts == null) {
			lastTimestamps.put(groupId, 0l);
			client.putInt("ts",0);
		} else {
			client.putLong("ts",ts);
		}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

	@Override
	protected Object parseItem(JSONObject json) throws JSONException {
		final long timestamp = json.getLong("ts");
		if (lastTimestamps.get(groupId) > timestamp) {
			lastTimestamps.put(groupId, timestamp);
		}
		return json.toString();
	}

}
