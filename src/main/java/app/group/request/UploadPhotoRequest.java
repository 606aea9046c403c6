/*
 * Uploads photo bytes held in memory for a group to a URL built from the group id and the shared
 * session id. sendRequest posts the bytes as the whole body with 30-second timeouts, joins the
 * reply lines, parses them as JSON and also stores the result in response, so later reads of that
 * field see it; any exception is logged and gives null.
 */
package app.group.request;

import com.velbetro.sayhi.AppConfig;

import app.request.BaseRequest;
import app.request.JsonRequest;
import app.util.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import common.utils.AppUtils;

public class UploadPhotoRequest extends JsonRequest {

	private final String groupId;
	/**
	 * The array is stored as passed, not copied, so changes the caller makes before sendRequest
	 * runs reach the upload.
	 */
	private final byte[] photoData;

	public UploadPhotoRequest(final String groupId, final byte[] photoData) {
		super(false, false);
		this.groupId = groupId;
		this.photoData = photoData;
	}

	@Override
	protected String getUrl() {
		final String blankValueA = AppConfig.blankValueA;
		final StringBuilder sb = new StringBuilder(AppConfig.server("http://j.service.example/"));
		sb.append("ugp/").append(groupId).append("/")
				.append(BaseRequest.sessionId);
		return sb.toString();
	}

	@Override
	protected JSONObject sendRequest() {
		final String TAG = "GrpUploadPicR";

		HttpURLConnection conn = null;

		try {
			final URL url = AppUtils.toUrl(getUrl());
			conn = (HttpURLConnection) url.openConnection();

			conn.setInstanceFollowRedirects(true);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("User-Agent", "v8");
			conn.setRequestProperty("Content-Type", "raw");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			BufferedOutputStream bos = new BufferedOutputStream(conn
					.getOutputStream());
			bos.write(photoData);
			bos.close();

			final BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			final StringBuilder sb = new StringBuilder();
			String dataReceive = null;
			while ((dataReceive = in.readLine()) != null) {
				sb.append(dataReceive);
			}
			try {
				in.close();
			} catch (Exception ignroe) {
			}
			// The connection is closed here after a successful read, and finally closes it again
			// on every path; that second call sits in its own try so nothing it throws escapes.
			conn.disconnect();

			dataReceive = sb.toString();
			
			return (response = new JSONObject(dataReceive));
		} catch (Exception e) {
			Logger.error(TAG, "ERROR in UploadPhotoReq!!!:", e);
			return null;
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception ignore) {
				}
			}
		}
	}

}
