/*
 * Worker-thread job that pays one order through Alipay. It fetches the order string from the app's
 * server, hands it to the Alipay SDK's pay call and posts the SDK's result to AlipayResultNotifier
 * on the UI thread. The pay-unavailable dialog is shown instead when the fetch fails, the reply
 * can't be parsed or the order string is empty.
 */
package common.china;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

class AlipayTask implements Runnable {
    final String orderId;
    final AppCompatActivity activity;

    AlipayTask(String orderId, AppCompatActivity activity) {
        this.orderId = orderId;
        this.activity = activity;
    }

    @Override
    public void run() {
        String result;
        final String orderInfo;
        final String resp = ChinaServices.fetchUrl(AppConfig.aliPayUrl+ ServiceStub.hiNo + "/" + orderId);
        if (resp == null) {
            ChinaServices.showPayUnavailable(activity);
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(resp);
            // getString throws JSONException when key "d" is missing, which leads to the catch
            // below.
            orderInfo = jsonObject.getString("d");
        } catch (JSONException e) {
            e.printStackTrace();
            ChinaServices.showPayUnavailable(activity);
            return;
        }
        if (orderInfo.length() == 0) {
            ChinaServices.showPayUnavailable(activity);
            return;
        }
        final PayTask alipay = new PayTask(activity);
        // pay holds this worker thread until the Alipay flow returns its result string.
        result = alipay.pay(orderInfo, true);
        activity.runOnUiThread(new AlipayResultNotifier(result));
    }
}
