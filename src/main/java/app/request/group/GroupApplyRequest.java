package app.request.group;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Asks to join a group with a statement ("jgr"). */
public class GroupApplyRequest extends JsonRequest {

    public GroupApplyRequest(String hiNo, String groupId, String statement) {
        super(true, true);
        client.putString("gt", "jgr");
        client.putString("h", hiNo);
        client.putString("gid", groupId);
        client.putString("rea", statement);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "group";
    }
}
