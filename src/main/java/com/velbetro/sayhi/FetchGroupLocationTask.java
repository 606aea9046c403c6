/*
 * Queries the site's group endpoint for groups near a latitude and longitude and hands the raw
 * response text to an ITaskCallback. The URL carries the session id, the user number, a fixed dmax
 * of 1000, the default locale language and an optional offset. The body is read line by line and
 * joined without separators. Success reports code 0 with the body, and any exception reports 888
 * with null.
 */
package com.velbetro.sayhi;

import app.request.BaseRequest;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

class FetchGroupLocationTask implements Runnable {
    final double latitude, longitude;
    final String offset;
    final ITaskCallback callback;

    FetchGroupLocationTask(IMWrap service, double latitude, double longitude,
                           String offset, ITaskCallback cb) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.offset = offset;
        this.callback = cb;
    }

    public void run() {
        // Fields and the shared statics are copied into locals, so the request uses the session id
        // and number current when run starts.
        final String sid = BaseRequest.sessionId;
        final String hno = ServiceStub.hiNo;
        final double latitude = this.latitude;
        final double longitude = this.longitude;
        final String offset = this.offset;
        final ITaskCallback cb = this.callback;
        HttpURLConnection urlc = null;
        BufferedReader reader = null;
        try {
            // Example: latitude 1.5 and longitude 2.0 give "group?gt=gnp&lc=1.5,2.0&s=" followed
            // by the session id, then "&h=", the number and "&dmax=1000". Values are appended
            // without URL encoding.
            StringBuilder sb = new StringBuilder(AppConfig.siteUrl).append("group?gt=gnp&lc=")
                    .append(latitude).append(",").append(longitude).append("&s=").append(sid)
                    .append("&h=").append(hno).append("&dmax=").append(1000);
            sb.append("&lan=").append(Locale.getDefault().getLanguage());

            // A null or empty offset leaves out the of parameter.
            if (offset != null && offset.length() > 0) {
                sb.append("&of=").append(offset);
            }

            URL url = new URL(sb.toString());
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(20000);
            urlc.setReadTimeout(20000);

            String str;
            // The code and message are read but not checked. A failing status shows up only if
            // getInputStream throws, which then leads to the 888 path.
            urlc.getResponseCode();
            urlc.getResponseMessage();

            StringBuilder sb2 = new StringBuilder();

            reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            while ((str = reader.readLine()) != null) {
                sb2.append(str);
            }

            // Close and disconnect failures are swallowed so the success callback still runs.
            try {
                reader.close();
                urlc.disconnect();
            } catch (Exception e1) {
            }
            cb.notifyTask(0, sb2.toString());
        } catch (Exception e) {
            Logger.error("LocationMgr", "ERROR in fetchLocation", e);
            try {
                if (reader != null) reader.close();
            } catch (Exception e1) {
            }
            if (urlc != null) urlc.disconnect();
            // An exception thrown by the callback itself is swallowed here.
            try {
                cb.notifyTask(888, null);
            } catch (Exception ex) {
            }
        }
    }
}
