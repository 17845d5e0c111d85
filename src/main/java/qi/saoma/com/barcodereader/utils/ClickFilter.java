package qi.saoma.com.barcodereader.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps: isFastClick() answers true when the tap may go through, that is when
 * at least 500 ms have passed since the last tap that went through.
 */
public class ClickFilter {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime = -1;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime < 0 || now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
