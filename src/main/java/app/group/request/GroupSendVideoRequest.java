/*
 * Uploads a video clip to a group as a raw POST: a thumbnail made from the clip comes first in the
 * body, then the clip's bytes from recDir. The URL carries the group, the shared session id, the
 * user, the duration and the thumbnail's length, so the receiver can tell where the clip starts.
 * sendRequest writes that body, joins the reply lines and parses them as JSON, logging and
 * returning null on any exception; an opened connection is disconnected on every path.
 */
package app.group.request;

import com.velbetro.sayhi.AppConfig;

import app.request.BaseRequest;
import app.request.JsonRequest;
import app.util.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import common.utils.AppUtils;

public class GroupSendVideoRequest extends JsonRequest{
	
	private final String groupId, userId, fileName;
	/**
	 * Its length goes into the URL and its bytes lead the body, so both must come from this same
	 * array.
	 */
	private byte[] headerBytes;
	private final int duration;

	public GroupSendVideoRequest(final String groupId, final String userId,
			final int duration, final String fileName) {
		super(false, false);
		
		this.groupId = groupId;
		this.userId = userId;
		this.duration = duration;
		this.fileName = fileName;
		
		// The thumbnail is made from fileName as given, while the clip itself is read from recDir
		// joined to fileName.
		headerBytes = AppUtils.generateThumbnail(fileName, false);

	}

	@Override
	protected String getUrl() {
		final String blankValueA = AppConfig.blankValueA;
		final StringBuilder sBuilder = new StringBuilder(AppConfig.server("http://j.service.example/"));
		sBuilder.append("sgv/").append(groupId)
				.append("/").append(BaseRequest.sessionId)
				.append("/").append(userId).append("/")
				.append(duration).append("/")
				.append(headerBytes.length);

		return sBuilder.toString();
	}

	@Override
	protected JSONObject sendRequest() {
		final String TAG = "IRequest";

		HttpURLConnection conn = null;
		try {
			final URL url = AppUtils.toUrl(getUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setInstanceFollowRedirects(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");

			conn.setUseCaches(false);
			conn.setRequestProperty("User-Agent", "v8");
			conn.setRequestProperty("Content-Type", "raw");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);

			final byte[] bArray = AppUtils.readFileFully(new File(
					AppConfig.recDir + fileName));
			BufferedOutputStream bos = new BufferedOutputStream(conn
					.getOutputStream());
			// header bytes go ahead of the video data
			bos.write(headerBytes);
			bos.write(bArray);
			bos.close();
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			final StringBuilder sb = new StringBuilder();
			String dataReceive = null;
			while ((dataReceive = in.readLine()) != null) {
				sb.append(dataReceive);
			}
			
			try{
				in.close();
			}catch(Exception ignore){}
			
			dataReceive = sb.toString();
			return new JSONObject(dataReceive);
		} catch (Exception e) {
			Logger.error(TAG, "ERROR in GrpSndVideoClipReq!!!:", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
