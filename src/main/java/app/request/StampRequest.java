package app.request;

import android.content.Context;

import app.ui.widget.TimestampSource;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ActivityHelper;

/**
 * A {@code StampRequest} commands the server to enqueue a stamp message
 * for the user specified by Hi number {@code target} from the user with Hi number {@code originator}.
 *
 * <p>The {@link StampRequest} class implements the {@link TimestampSource} interface.</p>
 */
public class StampRequest extends JsonRequest implements TimestampSource {
    /**
     * The millisecond timestamp passed when this request was created.
     */
    private final long timestamp;

    /**
     * Constructs a new {@code StampRequest}.
     *
     * @param sc          the Context
     * @param target      Hi number of the user to send this stamp to
     * @param originator  Hi number of this user
     * @param gifId       the id of gif
     * @param msgTime     timestamp value to put in the request, which is retrieved when getTimestamp() is called.
     * @param mine        adds "pts" to the request
     * @param stamp       "of" value when the target is not recently marked
     */
    public StampRequest(final Context sc, final String target, final String originator, final String gifId, final long msgTime, final boolean mine, final boolean stamp)
    {
        super(true, true);
        // Kept so that getTimestamp returns the same value that is sent as "m".
        timestamp = msgTime;
        client.putString("gt", "stamp");
        client.putString("op", "sst");
        client.putString("h", originator);
        client.putString("t", target);
        client.putString("d", gifId);
        client.putLong("m", msgTime);
        // When mine is false, "pts" is omitted entirely rather than sent as 0.
        if (mine) {
            client.putInt("pts", 1);
        }
        // Recently marked targets always get "of" 2, overriding the stamp flag. Otherwise true
        // maps to 1 and false to 0.
        if(ActivityHelper.isRecentMarked(sc, target)) {
            client.putInt("of", 2);
        }
        else {
            client.putInt("of", stamp?1:0);
        }
    }

    /**
     * Returns the timestamp that was set in the constructor.
     * This implements the {@link TimestampSource} interface.
     *
     * @return The value that was set in the constructor when the request was created.
     */
    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
