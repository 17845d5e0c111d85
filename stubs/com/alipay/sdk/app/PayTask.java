// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a billing stand-in that never charges; every payment
// answers unpaid (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", "payV2 not paid (stand-in), order: " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付未完成（支付服务的替身）");
        return result;
    }
}
