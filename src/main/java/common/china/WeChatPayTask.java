/*
 * Worker-thread job that pays one order through WeChat. It fetches the prepay parameters from the
 * app's server, builds a PayReq from them and sends it through the WeChat API on the UI thread. A
 * reply that can't be parsed or lacks a field shows the pay-unavailable dialog instead.
 */
package common.china;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

class WeChatPayTask implements Runnable {
    final String orderId;
    final AppCompatActivity activity;

    WeChatPayTask(String orderId, AppCompatActivity activity) {
        this.orderId = orderId;
        this.activity = activity;
    }

    @Override
    public void run() {
        final String response = ChinaServices.fetchUrl(AppConfig.wxPayUrl + ServiceStub.hiNo + "/" + orderId);
        try {
            // Fields appid, mch_id, prepay_id, noncestr, ts and sign come from the reply; the
            // package value is the fixed "Sign=WXPay".
            final JSONObject jo = new JSONObject(response);
           final PayReq req = new PayReq();
            req.appId = jo.getString("appid");
            req.partnerId = jo.getString("mch_id");
            req.prepayId= jo.getString("prepay_id");
            req.packageValue = "Sign=WXPay";
            req.nonceStr =jo.getString("noncestr");
            // ts is read as a long and sent as its decimal string, e.g. 1700000000 becomes
            // "1700000000".
            req.timeStamp= String.valueOf(jo.getLong("ts"));
            final String sign = jo.getString("sign");
            req.sign = sign;

            final String couponInfo = String.format(
                    "%s,%s,%s,%s,%s,%s,%s",
                    req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp,sign
            );
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The API object is created and registered on the UI thread right before
                    // sendReq.
                    final IWXAPI api = WXAPIFactory.createWXAPI(
                            activity,
                            null
                    );
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    api.sendReq(req);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ChinaServices.showPayUnavailable(activity);
        }
    }
}
