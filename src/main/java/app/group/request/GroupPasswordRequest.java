/*
 * Sends a group password, URL-encoded as UTF-8, with the handle and group id to the "group" path.
 */
package app.group.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GroupPasswordRequest extends JsonRequest {

	/**
	 * pwd must be non-null, since URLEncoder.encode rejects null.
	 */
	public GroupPasswordRequest(String handle, String groupId, String pwd) throws UnsupportedEncodingException {
		super(true,true);
		client.putString("gt", "cg");
		client.putString("h", handle);
		client.putString("gid",groupId);
		client.putString("pwd", URLEncoder.encode(pwd, "UTF-8"));	
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

}
