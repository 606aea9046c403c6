package app.request;

import app.util.Logger;
import com.velbetro.sayhi.AppConfig;
import app.ui.widget.TimestampSource;

/**
 * A {@code SgRequest} makes the server enqueue a signal message
 * for the user specified by Hi number {@code tgt}.
 *
 * <p>The {@link SgRequest} class implements the {@link TimestampSource} interface.</p>
 */
public class SgRequest extends JsonRequest implements TimestampSource {
    /** The millisecond timestamp passed when this request was created. */
    public final long timestamp;

    /**
     * Constructs a new {@code SgRequest}.
     *
     * @param tgt              Hi number of the target user
     * @param data             extra payload data
     * @param type             type of signal
     * @param tstamp           timestamp value to put in the request, which is retrieved when getTimestamp() is called.
     */
    public SgRequest(String tgt, String data, int type, long tstamp)
    {
        super(true, true);
        client.putString("t", tgt);
        client.putString("d", data);
        // The same tstamp is sent as "m" and is returned by getTimestamp.
        client.putLong("m", tstamp);
        this.timestamp = tstamp;
        // Here "gt" carries the numeric signal type rather than a string action name.
        client.putInt("gt", type);
    }



    /**
     * Returns the timestamp that was set in the constructor.
     * This implements the {@link TimestampSource} interface.
     *
     * @return The value that was set in the constructor when the request was created.
     * @see TimestampSource
     */
    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sg";
    }


    /**
     * Returns "pts" from the response. It logs and returns -1 when the key is missing or there is
     * no response.
     */
    public int getPointsLeft() {
        try {
            return response.getInt("pts");
        } catch(Exception e) {
            Logger.logError("IRequest", "ERROR in getPoints left", e);
            return -1;
        }
    }
}
