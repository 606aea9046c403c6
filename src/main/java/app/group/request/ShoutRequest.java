package app.group.request;

import com.velbetro.sayhi.AppConfig;

import app.request.JsonRequest;
import app.util.text.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShoutRequest extends JsonRequest {

	public ShoutRequest(int gid, int type, String msg, long now) {
		super(true, true);

		try {
			params.putInt("g", gid);
			params.putInt("gt", type);

			params.putString("d", URLEncoder.encode("b://" + msg,"UTF-8"));

			params.putLong("m", now);
		} catch (UnsupportedEncodingException e) {
		}

	}

	@Override
	protected String getUrl() {
		return UrlBuilder.concat(new StringBuilder(), AppConfig.siteUrl, "sht");
	}
}
