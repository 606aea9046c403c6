package app.request.misc;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Answers a server prompt (its link, whether it was confirmed, the box) ("dpm"). */
public class PromptRequest extends JsonRequest {

    public PromptRequest(String url, boolean confirm, String box) {
        super(true, true);
        client.putString("gt", "dpm");
        client.putString("lk", url);
        client.putString("c", confirm ? "1" : "0");
        client.putString("b", box);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
