/*
 * Sends a parameter-only "get_free_pts_stat" call to the "sop" path, and the JsonRequest base
 * handles the reply.
 */
package app.request.misc;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

public class FreePointsStatRequest extends JsonRequest {

	public FreePointsStatRequest() {
		super(true,true);
		client.putString("gt","get_free_pts_stat");
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("sop").toString();
	}

}
