/*
 * Reports a group. The reason is URL-encoded under "rea", and the country code is sent under "lan"
 * when known.
 */
package app.group.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import java.net.URLEncoder;

public class GroupReportRequest extends JsonRequest{
	public GroupReportRequest(String handle, String creatorMemberHandle, String reason) {
		super(true,true);
		client.putString("gt", "rg");
		client.putString("h", handle);
		// The value passed as creatorMemberHandle is sent as the group id "gid".
		client.putString("gid", creatorMemberHandle);
		try {
			client.putString("rea", URLEncoder.encode(reason, "UTF-8"));
		} catch (Exception e) {}
		final String lan = AppUtils.getCountryCode();
		if (lan != null) {
			client.putString("lan", lan);
		}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

}
