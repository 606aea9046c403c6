package app.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Sets the alias the user gives a buddy ("sal"). */
public class SetAliasRequest extends JsonRequest {

    public SetAliasRequest(String hiNo, String alias) {
        super(true, true);
        client.putString("gt", "sal");
        client.putString("h", hiNo);
        client.putString("n", alias);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
