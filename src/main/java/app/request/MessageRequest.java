package app.request;

import android.content.Context;
import android.os.Build;

import app.ui.widget.TimestampSource;
import app.util.Logger;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import common.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A {@code MessageRequest} sends a message in a conversation between two Say Hi users.
 *
 * <p>The {@link MessageRequest} class implements the {@link TimestampSource} interface.</p>
 */
public class MessageRequest extends JsonRequest implements TimestampSource {
    /** The text actually sent; empty if the message was filtered out. */
    private String filteredText = "";
    /** The millisecond timestamp passed when this request was created. */
    private final long timestamp;
    /** Hi number of the recipient. */
    private final String target;

    /**
     * Constructs a new {@code MessageRequest}.
     *
     * @param sc           the Context
     * @param target       Hi number of the recipient
     * @param body         the message text
     * @param msgTime      the timestamp of this message
     * @param withPayment  adds "pts" to the request
     * @param myBuzz       "of" value when the target is not recently marked
     */
    public MessageRequest(
          final Context sc
        , final String  target
        , final String  body
        , final long    msgTime
        , final boolean withPayment
        , final boolean myBuzz)
    {
        super(true, true);
        this.timestamp = msgTime;
        this.target = target;

        try {
            // User-id targets get the exact-match filter plus a device suffix; other targets get
            // forbidden words filtered.
            if(AppUtils.isUserId(target)) {
                filteredText = buildFilteredMessage(sc, body);
            }
            else {
                filteredText = AppUtils.filterForbiddenWords(sc, body);
            }
            // Fields go into a query string passed through LoginReq.encryptPayload. Only the text
            // is URL-encoded.
            StringBuilder sb = new StringBuilder();
            sb.append("t").append("=").append(target);
            sb.append("&");


            sb.append("d").append("=").append(URLEncoder.encode(filteredText, "UTF-8"));
            sb.append("&");
            sb.append("m").append("=").append(msgTime);
            sb.append("&");
            sb.append("vts").append("=").append(IMWrap.getInstance().getServerTimeOffset());
            if(withPayment) {
                sb.append("&");
                sb.append("pts").append("=").append("1");
            }
            sb.append("&");
            sb.append("of").append("=");
            // Recently marked targets send "of" 2 regardless of myBuzz.
            if(ActivityHelper.isRecentMarked(sc,target)) {
                sb.append(2);
            }
            else {
                sb.append(myBuzz ? 1:0);
            }
            client.putString("ed", LoginReq.encryptPayload(sb.toString()));
        } catch (UnsupportedEncodingException ignore) {
        }
    }

    /**
     * Loaded from resources on the first call and kept in the static field from then on.
     */
    private static ArrayList<String> filterWords;

    private static String buildFilteredMessage(Context context,
                                               String message) {
        // remove space, dot, comma, apostrophe, ! and convert to lower case
        final String stripped = message.replace(" ", "")
                .replace(".", "")
                .replace(",", "")
                .replace("'", "")
                .replace("!", "")
                .toLowerCase();
        // if the words match the following words, do not send it
        if (filterWords == null) {
            filterWords = new ArrayList<>();

            for (String word : context.getResources().getStringArray(R.array.filter_support_msg)) {
                filterWords.add(word);
            }
        }

        // filter words
        for (int i = 0, s = filterWords.size(); i < s; ++i) {
            // Only an exact match of the whole stripped text drops the message. For example,
            // "Thanks!" is compared as "thanks".
            if (stripped.equals(filterWords.get(i))) {
                return "";
            }
        }

        String device = "";

        // Any failure while reading the build fields leaves the device part blank.
        try {
            final String mf = Build.MANUFACTURER;
            String md = Build.MODEL;
            // The manufacturer is only prefixed when the model does not already start with it,
            // which avoids repeating the maker name.
            if (!md.startsWith(mf)) {
                device = mf + " " + md;
            } else {
                device = md;
            }
        } catch (Exception ignore) {
        }

        // The suffix is appended to the unstripped text; the stripped form is used only for
        // matching.
        message = new StringBuilder().append(message).append("_Android_").append(Logger.getAndroidVersion()).append("_SayHi_").append(AppUtils.getVersionCode(context))
                .append("_mod_").append(device).toString();

        return message;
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
        return AppConfig.siteUrl + "s";
    }

    @Override
    public int execute() {
        // a filtered-out message to a user id is not sent
        if (AppUtils.isUserId(target) && filteredText.length() == 0) {
            return 0;
        }
        return super.execute();
    }

    @Override
    public int executeWithFallback(final int tryCount) {
        // Same short-circuit as execute: returns 0 without making a network call.
        if (AppUtils.isUserId(target) && filteredText.length() == 0) {
            return 0;
        }
        return super.executeWithFallback(tryCount);
    }

    /**
     * Returns the available points after a response from the server is received.
     *
     * @return current point count, or -1 if this was unsuccessful.
     */
    public int getPointsLeft() {
        try {
            if (response.has("pts"))
                return response.getInt("pts");
        } catch (Exception ignore) {}
        return -1;
    }
}
