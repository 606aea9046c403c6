/*
 * Uploads a profile picture as a raw POST whose body is a thumbnail followed by the full image.
 * The constructor reads the thumbnail file once so getUrl can put its byte length in the path
 * together with the user id, session id and token. sendRequest reads the full file, writes both
 * parts in that order and parses the JSON reply, logging and returning null on any failure.
 */
package app.net.upload;

import com.velbetro.sayhi.AppConfig;
import app.util.Logger;
import app.request.BaseRequest;
import app.request.JsonRequest;

import common.utils.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class UploadAvatarRequest extends JsonRequest {

    /**
     * Thumbnail read at construction; it stays null if that read fails, which is only logged.
     */
    private byte[] avatarBytes;
    private final File avatarFile;
    private final String userId,token;

	public UploadAvatarRequest(String userId, String token, final File avatarFileName, final File thumbFile) {
		super(false, false);
		this.userId=userId;
		this.token=token;
        this.avatarFile = avatarFileName;
		try {
			avatarBytes = AppUtils.readFileFully(thumbFile);
		} catch (final Exception e) {
			Logger.error("IRequest", "ERROR reading avatar thumbnail in UploadAvatarReq3!!!:", e);
		}
	}

	@Override
	protected String getUrl() {
		// For example, user 7, token t and a 1024-byte thumbnail give .../ua/7/<session>/t/1024.
		final StringBuilder b = new StringBuilder(AppConfig.server("http://api.upload-host.example/"))
				.append("ua")
				.append("/").append(userId).append("/").append(BaseRequest.sessionId)
				.append("/").append(token)
				.append("/").append(avatarBytes.length);
		return b.toString();
	}

	@Override
	protected JSONObject sendRequest() {
		try {
			HttpURLConnection urlConn = null;
			try {

				urlConn = (HttpURLConnection) (AppUtils.toUrl(getUrl()))
						.openConnection();
				urlConn.setInstanceFollowRedirects(true);

				// Indicate that we want to write to the HTTP request body
				urlConn.setDoOutput(true);

				urlConn.setDoInput(true);
				urlConn.setRequestMethod("POST");
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("User-Agent", "v8");
				urlConn.setRequestProperty("Content-Type", "raw");

				// The full image is read only at send time, so it reflects the file as it is now,
				// while the thumbnail reflects the constructor's read.
				final byte[] avatar = AppUtils.readFileFully(avatarFile);

				final BufferedOutputStream out = new BufferedOutputStream(
						urlConn.getOutputStream());
				// The thumbnail goes first, since its length is the last path segment, and the
				// full image follows.
				out.write(avatarBytes);
				out.write(avatar);
				out.close();

				final BufferedReader in = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()));
				final StringBuilder sb = new StringBuilder();
				String line = null;

				while (null != (line = in.readLine())) {
					sb.append(line);
				}
				try {
					in.close();
				} catch (final Exception e) {
				}
				final String response = sb.toString();
				return new JSONObject(response);

			} catch (final Exception e) {
				Logger.error("IRequest", "ERROR in UploadAvatarReq3!!!:", e);
			} finally {
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}
			// Reached only after the inner catch has logged an error.
			return null;
		} catch (final Exception e) {
			Logger.error("IRequest", "ERROR in UpAvatarReq3!!!:", e);
		}
		return null;
	}
}
