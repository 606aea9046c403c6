package app.group.request;

import com.velbetro.sayhi.AppConfig;

import app.request.JsonRequest;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShoutRequest extends JsonRequest {

	public ShoutRequest(int gid, int type, String msg, long now) {
		super(true, true);

		try {
			client.putInt("g", gid);
			client.putInt("gt", type);

			// The prefix is added before encoding, so it is encoded together with the message.
			client.putString("d", URLEncoder.encode("b://" + msg,"UTF-8"));

			client.putLong("m", now);
		} catch (UnsupportedEncodingException e) {
		}

	}

	@Override
	protected String getUrl() {
		return UrlBuilder.concat(new StringBuilder(), AppConfig.siteUrl, "sht");
	}
}
