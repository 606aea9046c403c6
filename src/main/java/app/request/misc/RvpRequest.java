/*
 * Sends a purchase token with the handle, user id and item id to the "g_r" path. The handle goes
 * under "s" and the token under "h".
 */
package app.request.misc;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

public class RvpRequest extends JsonRequest {

	public RvpRequest(String handle, String purchaseToken, String mUserId, String itemId) {
		super(false,true);
		client.putString("gt", "rvp");
		client.putString("s", handle);
		client.putString("h", purchaseToken);
		client.putString("d", mUserId);
		client.putString("c", itemId);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("g_r").toString();
	}

}
