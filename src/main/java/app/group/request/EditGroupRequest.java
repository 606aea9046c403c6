/*
 * Builds an edit call for an existing group on the "group" path. Only fields passed non-null and
 * non-empty are added, so the call carries just what the caller supplies. The group id and
 * language are always present.
 */
package app.group.request;

import app.request.JsonRequest;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EditGroupRequest extends JsonRequest {

	public EditGroupRequest(String handle, MyLocation loc, String groupId, String name, String des, String imgUrl, String[] packageList, boolean removeApp, String pwd) {
		super(true, true);
		try {
			client.putString("gt", "e_g");
			client.putString("h", handle);
			// A null loc leaves all three location fields out. Otherwise loc.info must be non-null
			// for the encode call.
			if (loc != null) {
				client.putString("lc",loc.toCoordinateString());
				client.putString("li",loc.address);
				client.putString("ln", URLEncoder.encode(loc.info,"UTF-8"));
			}
			// Unlike the create call, a language is always sent, falling back to "EN".
			String lan = AppUtils.getCountryCode();
			if (lan == null) {
				lan = "EN";
			}
			client.putString("lan", lan);
			client.putString("gid",groupId);
			if (name != null && name.length()>0) {
				client.putString("n", URLEncoder.encode(name,"UTF-8"));
			}
			if (des != null && des.length()>0) {
				client.putString("des", URLEncoder.encode(des,"UTF-8"));
			}
			if (imgUrl != null && imgUrl.length() > 0) {
				client.putString("img", URLEncoder.encode(imgUrl,"UTF-8"));
			}
			// Package names are joined with commas, so {"a","b","c"} gives "a,b,c". Because the
			// array is non-empty here, lastIndex is at least 0.
			if (packageList != null && packageList.length > 0) {
				final StringBuilder sb = new StringBuilder();
				final int lastIndex = packageList.length - 1;
				for (int i = 0; i < lastIndex; i++) {
					sb.append(packageList[i]).append(",");
				}
				if (lastIndex > -1) {
					sb.append(packageList[lastIndex]);
				}
				client.putString("plk", sb.toString());
			} else if (removeApp) {
				client.putString("plk", "");
			}
			if (pwd != null && pwd.length()>0) {
				client.putString("k", URLEncoder.encode(pwd, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}
}
