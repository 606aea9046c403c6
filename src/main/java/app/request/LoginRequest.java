/*
 * Builds a URL-encoded query string of login fields together with the device id and MAC address.
 * It then encrypts the whole string with LoginReq.encryptParams and a fixed key string, and hands
 * it to the client as the single "ed" param.
 */
package app.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import common.utils.AppUtils;

public class LoginRequest extends LoginReq{
    public LoginRequest(final Context context, final String userName, final String password, final String k,
                        final boolean rl, final int appVersion) {
        super(false, false);
        // UTF-8 is a charset every Java platform must support, so the empty catch does not run in
        // practice; if it did, "ed" would never be set.
        try {
            final StringBuilder sb = new StringBuilder();
            // The password is sent only as its MD5 hash. "rl" is always 0, while the rl argument
            // controls rb=2 further down. The timestamp makes each query string differ.
            sb.append("lt=3&").append("h").append("=")
                    .append(URLEncoder.encode(String.valueOf(userName), "UTF-8")).append("&").append("pwd").append("=")
                    .append(AppUtils.md5(password)).append("&")
                    .append("type").append("=0&")
                    .append("rl").append("=0")
                    .append("&").append("vn").append("=").append(appVersion)
                    .append("&").append("ts=").append(System.currentTimeMillis());
            // The k value and the locale code are added only when k is non-empty.
            if(k!=null && k.length()>0){
                sb.append("&").append("k=")
                        .append(URLEncoder.encode(k, "UTF-8"))
                        .append("&").append("lan=")
                        .append(URLEncoder.encode(AppUtils.getLocaleCode(), "UTF-8"));
            }
            if(rl){
                sb.append("&").append("rb=2");
            }

            sb.append("&CN=1")
                    .append("&di=").
                    append(URLEncoder.encode(AppUtils.getDeviceUid(context), "UTF-8"))
                    .append("&mac=")
                    .append(URLEncoder.encode(AppUtils.getMacAddress2(context), "UTF-8"));
            client.put("ed", LoginReq.encryptParams(
                    "H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==",
                    sb.toString()));
        } catch (UnsupportedEncodingException e) {
        }
    }
}
