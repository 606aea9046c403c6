package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/**
 * Deletes the account with the reason the user typed ("del_acc"; the screen has checked the password); a null
 * reason asks to cancel a pending deletion.
 */
public class DeleteAccountRequest extends JsonRequest {

    public DeleteAccountRequest(android.content.Context context, String hiNo, String reason) {
        super(true, true);
        client.putString("gt", "del_acc");
        client.putString("h", hiNo);
        if (reason != null) {
            client.putString("rea", android.net.Uri.encode(reason));
        }
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
