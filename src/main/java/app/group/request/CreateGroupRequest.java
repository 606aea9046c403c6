/*
 * Builds the parameters of a JSON request that creates a group, posted to the "group" path under
 * AppConfig.siteUrl. The constructor fills the inherited client and leaves sending to the
 * JsonRequest base.
 */
package app.group.request;

import app.request.JsonRequest;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CreateGroupRequest extends JsonRequest {
	
	public CreateGroupRequest(String handle, MyLocation loc, String name, String des, String url, String info, String locName) {
		super(true, true);
		try{
			client.putString("gt","c_g");
			client.putString("h", handle);
			// Coordinates go out longitude first. For example, longitude 2.35 and latitude 48.85
			// give "2.35,48.85". loc must be non-null.
			client.putString("lc",new StringBuilder(String.valueOf(loc.longitude)).append(',').append(loc.latitude).toString());
			client.putString("li",info);
			client.putString("ln", URLEncoder.encode(locName,"UTF-8"));
			client.putString("n", URLEncoder.encode(name,"UTF-8"));
			client.putString("des", URLEncoder.encode(des,"UTF-8"));
			final String lan = AppUtils.getCountryCode();
			if (lan != null) {
				client.putString("lan", lan);
			}
			// The image is added only when a non-empty url is given. The name, des and locName
			// values must be non-null for the encode calls.
			if (url != null && url.length() > 0) {
				client.putString("img", URLEncoder.encode(url,"UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

}
