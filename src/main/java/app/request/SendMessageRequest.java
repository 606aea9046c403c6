/*
 * Builds a JSON request to "sie" carrying session, message text, the from value under "ts", device
 * type and a fixed type of 0.
 */
package app.request;

import com.velbetro.sayhi.AppConfig;

public class SendMessageRequest extends JsonRequest {

	public SendMessageRequest(final String session, final String msg, final String from, final int devType) {
		super(false, true);
		
		client.putString("s", session);
		client.putString("t", msg);
		client.putString("ts", from);
		client.putInt("d", devType);
		client.putInt("type", 0);
	}

	@Override
	protected String getUrl() {
		return AppConfig.siteUrl + "sie";
	}

}
