/*
 * Removes a member from a group. The phone goes under "h" and the acting handle under "gh", and
 * the Group supplies both its id and URL-encoded name.
 */
package app.group.request;

import app.request.JsonRequest;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KickFromGroupRequest extends JsonRequest{
	
	public KickFromGroupRequest(final Group grp, final String phone, final String handle) throws UnsupportedEncodingException {
		super(true, true);
		client.putString("gt","kfg");
		client.putString("gh", handle);
		client.putString("gid", grp.getGroupId());
		client.putString("h", phone);
		// grp.getName() must be non-null for the encode call.
		client.putString("n", URLEncoder.encode(grp.getName(), "UTF-8"));
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

}
