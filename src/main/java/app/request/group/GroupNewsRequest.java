package app.request.group;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Fetches a group's news ("ggn"); the news is in "d". */
public class GroupNewsRequest extends JsonRequest {

    public GroupNewsRequest(String hiNo, String groupId) {
        super(true, true);
        client.putString("gt", "ggn");
        client.putString("h", hiNo);
        client.putString("gid", groupId);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "group";
    }
}
