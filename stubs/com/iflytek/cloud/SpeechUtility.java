// Stand-in for iFlytek MSC (com.iflytek.cloud): the service entry point; here it only keeps the parameters
// (e.g. "appid=...") since speech runs on the device.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        Log.i("SpeechUtility", "created with " + params);
        return utility;
    }
}
