/*
 * Sends a member-add call for one group. The phone number goes under "h", the acting handle under
 * "gh", and the integer action under "k".
 */
package app.group.request;

import app.request.JsonRequest;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.AppConfig;

import java.net.URLEncoder;

public class GroupMemberAddRequest extends JsonRequest {

	public GroupMemberAddRequest(Group group, String phoneNumber, int action, String handle, String pwd) {
		super(true,true);
		client.putString("gt","gma");
		client.putString("gh", handle);
		client.putString("gid", group.getGroupId());		
		client.putString("h", phoneNumber);
		client.putInt("k", action);
		// The password is URL-encoded and added only when it is non-empty.
		if (pwd != null && pwd.length()>0) {
			try {
				client.putString("pwd", URLEncoder.encode(pwd, "UTF-8"));
			} catch (Exception e) {}
		}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

}
