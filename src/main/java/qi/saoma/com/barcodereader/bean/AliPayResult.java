/*
 * Copies the three Alipay result entries from a raw map into read-only fields. A null map leaves
 * all three fields null, and a missing key gives null for that field alone.
 */
package qi.saoma.com.barcodereader.bean;

import java.util.Map;

/**
 * Result map of an Alipay app payment (keys resultStatus, result, memo). resultStatus "9000" =
 * paid.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Prints every field, and prints a null field as the text null.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
