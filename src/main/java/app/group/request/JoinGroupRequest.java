/*
 * Asks to join a group, sending the handle, the group id and a URL-encoded message under "rea" to
 * the "group" path.
 */
package app.group.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class JoinGroupRequest extends JsonRequest {
	
	public JoinGroupRequest(final String handle, final String gid, final String message) {
		super(true,true);
		try {
			client.putString("gt","jgr");
			client.putString("h", handle);
			client.putString("gid", gid);
			// message must be non-null for the encode call.
			client.putString("rea", URLEncoder.encode(message, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}
	
}
