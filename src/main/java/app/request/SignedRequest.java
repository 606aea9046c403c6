package app.request;

import android.util.Log;

import app.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.velbetro.sayhi.AppConfig;

public class SignedRequest extends JsonRequest
{
    /**
     * Constructs a new {@code SignedRequest}.
     *
     * @param reqType the type of request
     * @param productId Product id in String
     */
    public SignedRequest(int reqType, String productId) {
        super(true, false);
        {
            // MD5 hex of the session id, sent as "u"
            String sessionId = BaseRequest.sessionId;
            String aesKey = "";
            if (sessionId!=null) {
                try {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    // The session id is suffixed with "#1" before hashing, so the result differs
                    // from an MD5 of the plain id.
                    md5.update((sessionId + "#1").getBytes());
                    byte[] digest = md5.digest();
                    StringBuffer sb = new StringBuffer("");
                    for (int i = 0; i < digest.length; i++) {
                        // Java bytes are signed, so adding 256 maps -1 to 255. The leading zero
                        // keeps each byte at two hex digits, which gives 32 characters in total.
                        int b = digest[i];
                        if (b < 0) {
                            b += 256;
                        }
                        if (b < 16) {
                            sb.append("0");
                        }
                        sb.append(Integer.toHexString(b));
                    }
                    aesKey = sb.toString();
                } catch (NoSuchAlgorithmException e) {
                    Log.e("Util", "ERROR");
                    e.printStackTrace();
                }
            }
            // "u" is put on every request, including when no digest could be made.
            client.putString("u", aesKey);
        }

        client.putInt("d", reqType);
        // Type 0 sends productId as "t". Types 3 and 4 send it as "k", plus a fixed "s" when there
        // is no session. Other types send only "d" and "u".
        switch (reqType) {
            case 0: // target required
                client.putString("t", productId);
                break;
            case 4:
            case 3: // key required
                client.putString("k", productId);
                if (BaseRequest.sessionId==null) {
                    client.putString("s", "placeholder");
                }
            default: break;
        }
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "b";
    }

    /**
     * Returns the available points after a response from the server is received.
     * @return current point count, or -1 if this was unsuccessful.
     */
    public int getPointsLeft() {
        try {
            return response.getInt("pts");
        } catch(Exception e) {
            Logger.logError("IRequest", "ERROR in getPointsLeft!!", e);
            return -1;
        }
    }
}
