/*
 * Sends a text message to a group through the "group" endpoint, with the message type, sender,
 * group id and URL-encoded text as parameters.
 */
package app.group.request;

import android.content.Context;

import com.velbetro.sayhi.AppConfig;

import app.request.JsonRequest;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import common.utils.AppUtils;

public class GroupTextRequest extends JsonRequest {

	public GroupTextRequest(final Context context, final String userId,
			final String groupId, final int textType, final String text) {

		super(true, true);
		
		// Java guarantees UTF-8 support, so the empty catch below is not reached in practice.
		try {
			client.putString("gt", "gsm");
			client.putInt("gmt", textType);
			client.putString("h", userId);
			client.putString("gid", groupId);
			// plain text messages (type 0) are filtered before sending
			client.putString("d", URLEncoder.encode(textType == 0
					? AppUtils.filterForbiddenWords(context, text) : text, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	    
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.concat(new StringBuilder(), AppConfig.siteUrl, "group");
	}
}
