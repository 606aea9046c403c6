/*
 * Sets a nickname through "setnn", sending the current hiNo, type, optional name and server time
 * offset only inside the encrypted "ed" field.
 */
package app.request;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServiceStub;

import java.net.URLEncoder;

public class SetNicknameRequest extends JsonRequest {
    public SetNicknameRequest(final String type, final String name) {
        super(true, true);
        try {
            final StringBuilder data = new StringBuilder("h");
            data.append("=").append(ServiceStub.hiNo);
            data.append("&");
            data.append("t").append("=").append(type);
            // A null or empty name leaves out "d"; e.g. type x and name "A B" gives
            // h=<hiNo>&t=x&d=A+B&vts=<offset>.
            if (name != null && name.length() > 0) {
                data.append("&");
                data.append("d").append("=").append(URLEncoder.encode(name, "UTF-8"));
            }
            data.append("&vts=").append(IMWrap.getInstance().getServerTimeOffset());
            client.putString("ed", LoginReq.encryptPayload(data.toString()));
        } catch(Exception e) {}
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "setnn";
    }
}
