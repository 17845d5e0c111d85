/*
 * Sets up process-wide services once at startup: the MMKV store, the OkGo HTTP client, and a
 * static instance that getContext and getApplication return. It also counts started activities.
 * When that count rises from zero after having dropped to zero earlier, it posts AdReflushEvent on
 * the default EventBus.
 */
package qi.saoma.com.barcodereader.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lzy.okgo.OkGo;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import qi.saoma.com.barcodereader.bean.AdReflushEvent;

/**
 * The app: opens the key-value store and the HTTP client before any screen uses them, and posts
 * AdReflushEvent each time the app comes back to the front (home counts those for its advert).
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApplication instance;

    private int startedScreens;
    private boolean wasInBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        OkGo.getInstance().init(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: at launch the first start sees wasInBackground false, so nothing is posted.
        // After the home key the count falls to 0, and the next start posts the event.
        if (startedScreens++ == 0 && wasInBackground) {
            EventBus.getDefault().post(new AdReflushEvent());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedScreens == 0) {
            // The flag is never reset, so every later return to the front posts again.
            wasInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static Context getContext() {
        return instance;
    }

    public static MyApplication getApplication() {
        return instance;
    }
}
