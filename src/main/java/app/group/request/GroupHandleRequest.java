/*
 * Sends an "hgr" call to the "group" path. The handle goes under "gh", the message under "h", and
 * "r" is fixed at 1.
 */
package app.group.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

public class GroupHandleRequest extends JsonRequest {
	
	public GroupHandleRequest(final String handle, final String gid, final String message) {
		super(true,true);
		client.putString("gt","hgr");
		client.putString("gh", handle);
		client.putString("h", message);
		client.putString("gid", gid);
		client.putInt("r", 1);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

}
