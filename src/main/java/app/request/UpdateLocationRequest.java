/*
 * Reports the device location to "u" as an encrypted query string in "ed". The URL-encoded title
 * and server time offset are always included; address, info, coordinates and an accuracy flag are
 * added as the arguments and location allow. For a set location with a saved GPS level in range,
 * the reported point is moved by AppUtils.destinationMicroDegrees using a distance from
 * AppConfig.levelThresholds and the value from getHashOffset.
 */
package app.request;

import android.content.Context;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateLocationRequest extends JsonRequest {

    /**
     * Takes the hash of hiNo, or of "fixed" when hiNo is empty, modulo 142857 and divides by 10
     * until it is at most 1.0; e.g. 123456 becomes 0.123456. A negative remainder skips the loop
     * and is returned as it is.
     */
    private double getHashOffset() {
        final String hash = ServiceStub.hiNo == null || ServiceStub.hiNo.length() <= 0
                ? "fixed" : ServiceStub.hiNo;
        double offset = hash.hashCode() % 142857;
        while (offset > 1.0) {
            offset /= 10.0;
        }
        return offset;
    }

    public UpdateLocationRequest(final Context context,
                                 final MyLocation location,
                                 final boolean sendPlace, final boolean accurate) {
        super(true, true);
        final StringBuilder builder = new StringBuilder();
        builder.append("c").append("=");
        try {
            // String.valueOf turns a null title into the text "null" rather than failing.
            builder.append(URLEncoder.encode(String.valueOf(location.title), "UTF-8"));
        } catch (final UnsupportedEncodingException ignore) {
            builder.append(location.title);
        }
        builder.append("&vts=").append(IMWrap.getInstance().getServerTimeOffset());
        String a1 = null, a2 = null;
        // A null field or an encoding failure leaves a1 or a2 null, and that part is skipped.
        try {
            a1 = location.address == null ? null : URLEncoder.encode(location.address, "UTF-8");
            a2 = location.info == null ? null : URLEncoder.encode(location.info, "UTF-8");
        } catch (final UnsupportedEncodingException ignore) {
        }
        if (a1 != null) {
            builder.append("&").append("a").append("=").append(a1);
        }
        if (a2 != null) {
            builder.append("&").append("i").append("=").append(a2);
        }

        // "gt" carries longitude then latitude, only when requested and the location is set.
        if (sendPlace && !location.isUnset()) {
            builder.append("&").append("gt").append("=").append(location.longitude).append(",").append(location.latitude);
        }

        if (accurate) {
            builder.append("&").append("ts").append("=").append(1);
        }

        if (location.isUnset()) {
            // with accurate set, an unset location sends no "lc"
            if (!accurate) {
                builder.append("&").append("lc").append("=").append(location.toString());
            }
        } else {
            final int level = AppPrefs.getGpsDevice(context);
            // Level 0 or any level outside the threshold array sends the exact location instead.
            if (level > 0 && level < AppConfig.levelThresholds.length) {
                // Degrees become micro-degrees, truncated by the cast, e.g. 12.3456789 becomes
                // 12345678; the result is read as p[0] longitude and p[1] latitude.
                final int[] p = AppUtils.destinationMicroDegrees((int)
                                (location.latitude * 1_000_000),
                        (int) (location.longitude * 1_000_000),
                        AppConfig.levelThresholds[level], getHashOffset());
                final double lng = (double) p[0];
                final double lat = (double) p[1];
                // "lc" is longitude first, as location.toString() writes it
                builder.append("&").append("lc").append("=").append(lng / 1_000_000)
                        .append(",").append(lat / 1_000_000);
            } else {
                builder.append("&").append("lc").append("=").append(location.toString());
            }
        }

        client.putString("ed", LoginReq.encryptPayload(builder.toString()));
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "u";
    }
}
