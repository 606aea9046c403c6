/*
 * Sends a search query, URL-encoded as UTF-8, to "ss" as the "d" parameter of a JSON request.
 */
package app.request;

import com.velbetro.sayhi.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchRequest extends JsonRequest {

	public SearchRequest(final String query) throws UnsupportedEncodingException {
		super(true, true);
		client.putString("d", URLEncoder.encode(query, "UTF-8"));
	}

	@Override
	protected String getUrl() {
		return AppConfig.siteUrl + "ss";
	}
}
