/*
 * Sends a "cntpmt" count query to the "sop" path with an optional filter, user flag and keyword.
 */
package app.request.misc;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromoCountRequest extends JsonRequest{
	
	public PromoCountRequest(String filter, boolean userId, String keyword) throws UnsupportedEncodingException {
		super(true, true);
		client.putString("gt","cntpmt");
		// A filter is encoded and sent only when it starts with "http" or "market". Any other
		// filter text is dropped.
		if (filter != null && filter.length() >0 && (filter.startsWith("http") || filter.startsWith("market"))) {
			client.putString("f", URLEncoder.encode(filter, "UTF-8"));
		}
		// userId is a flag: true adds "d" as 0, and false omits it.
		if (userId) {
			client.putInt("d",0);
		}
		client.putInt("type", 0);	
		
		final String lang = AppUtils.getCountryCode();
		if (lang != null) {
			client.putString("lan", lang);
		}
		if (keyword != null && keyword.length()>0) {
			client.putString("k", URLEncoder.encode(keyword, "UTF-8"));
		}
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("sop").toString();
	}
	

}
