/*
 * Sends an address to the "t" endpoint, adding d=0 for chats, and overrides execute to send
 * without reading a reply, logging failures and always returning 0.
 */
package app.request;

import com.velbetro.sayhi.AppConfig;

import app.util.Logger;

public class PingRequest extends JsonRequest {

	public PingRequest(final String address, final boolean isChat) {
		super(true, true);

		client.putString("t", address);
		if (isChat) {
			client.putInt("d", 0);
		}
	}

	@Override
	protected String getUrl() {
		return AppConfig.siteUrl + "t";
	}

	@Override
	public int execute() {
		try {
			client.send(getUrl());
		} catch (final Exception e) {
			Logger.error(PingRequest.class, "ERROR in getJSONResult()", e);
		}

		return 0;
	}

}
