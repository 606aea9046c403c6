/*
 * Asks the server to delete one of a user's photos, with everything carried in the request path:
 * user id, shared session id and photo name. For example, .../delete_photo/42/<session>/p1.jpg.
 * The base class performs the send.
 */
package app.net.upload;

import com.velbetro.sayhi.AppConfig;
import app.request.BaseRequest;
import app.request.JsonRequest;

public class DeletePhotoRequest extends JsonRequest {
	private final String userId, photoName;
    public DeletePhotoRequest(String userId, String photoName) {
        super(false, true);
        this.userId =userId;
        this.photoName=photoName;
    }

	@Override
	protected String getUrl() {
		return new StringBuilder(AppConfig.server("http://api.upload-host.example/")).append("delete_photo/")
				.append(userId).append("/").append(BaseRequest.sessionId).append("/")
                .append(photoName).toString();
	}

}
