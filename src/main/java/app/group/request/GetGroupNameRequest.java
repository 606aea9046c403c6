/*
 * Sends a "ggn" call to the "group" path with the caller's handle and, under "nid", the id passed
 * in.
 */
package app.group.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

public class GetGroupNameRequest extends JsonRequest{

	public GetGroupNameRequest(String handle, String id) {
		super(true,true);
		client.putString("gt","ggn");
		client.putString("h", handle);
		client.putString("nid", id);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

}
