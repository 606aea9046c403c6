package common.china;

import android.text.TextUtils;

/**
 * The answer string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", split
 * into its fields. 9000 is paid, 8000 is still being processed; anything else is not paid.
 */
class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    /** The text between the braces of "key={value}". */
    private static String valueOf(String part, String key) {
        final String prefix = key + "={";
        if (!part.startsWith(prefix) || !part.endsWith("}")) return "";
        return part.substring(prefix.length(), part.length() - 1);
    }

    String getResultStatus() {
        return resultStatus;
    }

    String getResult() {
        return result;
    }

    String getMemo() {
        return memo;
    }
}
