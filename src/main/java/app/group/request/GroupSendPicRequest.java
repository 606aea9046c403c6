/*
 * Uploads a picture to a group as one raw POST whose body is the small picture's bytes followed by
 * the full picture's bytes. The URL carries the group, the shared session id, the user and the
 * length of the leading part, which marks where the full picture begins. sendRequest opens the
 * connection, writes that body, joins the reply lines into one string and parses it as JSON; any
 * exception is logged and yields null.
 */
package app.group.request;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ProtocolParser;

import app.request.BaseRequest;
import app.request.JsonRequest;
import app.util.UrlBuilder;
import app.util.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import common.utils.AppUtils;

public class GroupSendPicRequest extends JsonRequest {

	private String groupId, userId, fileName;
	/**
	 * Read once in the constructor; when the small-picture file cannot be read it is empty, so the
	 * URL carries a length of 0 and only the full picture is sent.
	 */
	private byte[] headerBytes;

	public GroupSendPicRequest(final String groupId,
			final String userId, final String filePath) {
		super(false, false);

		this.groupId = groupId;
		this.userId = userId;
		fileName = filePath;

		// This local hides the fileName field: the field keeps the given path, while this holds
		// the small-picture name made from it and looked up under picDir.
		final String fileName = ProtocolParser.makeSmallPicName(filePath);
		try {
			headerBytes = AppUtils.readFileFully(new File(
					UrlBuilder.concat(new StringBuilder(), AppConfig.picDir, fileName)));
		} catch (IOException e) {
			// no small picture: the upload sends none
			headerBytes = new byte[0];
		}
	}

	@Override
	protected String getUrl() {
		final String blankValueA = AppConfig.blankValueA;
		final StringBuilder sBuilder = new StringBuilder(AppConfig.server("http://j.service.example/"));
		sBuilder.append("sgp/").append(groupId)
				.append("/").append(BaseRequest.sessionId)
				.append("/").append(userId).append("/")
				.append(headerBytes.length);

		return sBuilder.toString();
	}

	@Override
	protected JSONObject sendRequest() {

		final String TAG = "GrpSndPicReq";

		HttpURLConnection conn = null;

		try {
			final URL url=AppUtils.toUrl(getUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("User-Agent", "v8");
			conn.setRequestProperty("Content-Type", "raw");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);

			// The full picture's location is picDir joined to the stored path by plain string
			// concatenation.
			final byte[] bArray = AppUtils.readFileFully(new File(
					AppConfig.picDir + fileName));
			BufferedOutputStream bos = new BufferedOutputStream(conn
					.getOutputStream());
			// header bytes go ahead of the picture data
			bos.write(headerBytes);
			bos.write(bArray);
			bos.close();

			final BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			final StringBuilder sb = new StringBuilder();
			String dataReceive = null;
			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string before parsing.
			while ((dataReceive = in.readLine()) != null) {
				sb.append(dataReceive);
			}
			try {
				in.close();
			} catch (Exception ignroe) {
			}
			
			dataReceive = sb.toString();

			return new JSONObject(dataReceive);
		} catch (Exception e) {
			Logger.error(TAG, "ERROR in GroupSendPicReq!!!:", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
