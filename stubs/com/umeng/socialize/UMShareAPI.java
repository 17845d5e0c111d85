// Stand-in for Umeng social (com.umeng.socialize.UMShareAPI): the sign-in service. getPlatformInfo answers with the
// profile of a stand-in WeChat account made once per install and kept in SharedPreferences "umeng_standin".
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UMShareAPI {

    private static final String PREFS = "umeng_standin";
    private static UMShareAPI instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new UMShareAPI(app != null ? app : context);
        }
        return instance;
    }

    /** Posts onStart, then onComplete(platform, 2, profile) on the main thread. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        // The activity is not used and no sign-in screen appears. The listener always gets
        // onComplete and never onError or onCancel, even where the real service would let the user
        // refuse.
        final Map<String, String> profile = profile();
        Log.i("UMShareAPI", "getPlatformInfo " + platform + " -> " + profile.get("name"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onStart(platform);
                listener.onComplete(platform, 2, profile);
            }
        });
    }

    /** Nothing to finish here: the stand-in sign-in needs no other activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    private Map<String, String> profile() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains("uid")) {
            String name = "微信用户" + String.format(Locale.US, "%04d", new Random().nextInt(10000));
            String uid = "o" + UUID.randomUUID().toString().replace("-", "");
            String openid = "op" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("name", name).putString("uid", uid).putString("openid", openid).commit();
        }
        Map<String, String> data = new HashMap<>();
        data.put("name", sp.getString("name", ""));
        // iconurl is always empty here, so any avatar load gets an empty address instead of the
        // account's picture.
        data.put("iconurl", "");
        data.put("uid", sp.getString("uid", ""));
        data.put("openid", sp.getString("openid", ""));
        return data;
    }
}
