/*
 * Runs on the UI thread with the raw result string returned by the Alipay SDK: it wraps the string
 * in PayResult, reads the status code and branches on the values "9000" and "8000".
 */
package common.china;

import android.text.TextUtils;

class AlipayResultNotifier implements Runnable {

    final String payResult;

    AlipayResultNotifier(String payResult) {
        this.payResult = payResult;
    }

    @Override
    public void run() {
        final PayResult payResult1 = new PayResult(payResult);
        final String resultInfo = payResult1.getResultStatus();
        final String resultStatus = resultInfo;

        if (TextUtils.equals(resultStatus, "9000")) {
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
            } else {
            }
        }
    }
}
