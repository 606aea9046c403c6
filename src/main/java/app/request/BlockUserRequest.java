package app.request;

import com.velbetro.sayhi.AppConfig;

/**
 * Requests that the server-side adds some other user to this user's
 * block list.
 */
public class BlockUserRequest extends JsonRequest {

    /**
     * Constructs a new BlockUserRequest for a given Hi number.
     *
     * @param blockNo the Hi number to block
     */
    public BlockUserRequest(String blockNo) {
        super(true, true);
        // The number to block goes under "d"; no sender number is added by this request.
        client.putString("d", blockNo);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "ab";
    }
}
