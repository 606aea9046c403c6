/*
 * Sends a "gn" call to the "group" path in one of two forms, each setting its own value under "k".
 */
package app.group.request;

import app.request.JsonRequest;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewGroupRequest extends JsonRequest {

	/**
	 * This form carries a name id under "nid" and sets "k" to 0.
	 */
	public NewGroupRequest(String handle, String groupId, String nameId) {
		super(true,true);
		client.putString("gt","gn");
		client.putString("h", handle);
		client.putString("gid",groupId);
		client.putString("nid", nameId);
		client.putInt("k", 0);
	}
	
	/**
	 * This form sends the URL-encoded post under "des", with an optional home page and location.
	 * post must be non-null.
	 */
	public NewGroupRequest(final String handle, final String groupId, final String homePage, final String post,
			final long time, final MyLocation loc) throws UnsupportedEncodingException {
		super(true, true);
		client.putString("gt", "gn");
		client.putString("h",handle);
		client.putString("gid", groupId);
		client.putString("des", URLEncoder.encode(post,"UTF-8"));
		if(homePage != null) {
			client.putString("nid", homePage);
		}
		if (loc != null) {
			client.putString("lc",loc.toCoordinateString());
			client.putString("ln", URLEncoder.encode(loc.info,"UTF-8"));
		}

		// A positive time is sent as "ts" with "k" set to 2. Zero or a negative time sends no "ts"
		// and "k" set to 1.
		if (time > 0) {
			client.putLong("ts",time);
			client.putInt("k",2);
		} else {
			client.putInt("k",1);
		}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

}
