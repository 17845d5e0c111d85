/*
 * Shows a centred toast with a custom TextView for a given time. showToast shows it, then a
 * main-thread Handler keeps calling show() every two seconds while at least that much time is
 * left. Once it is not, one last delayed task cancels the toast at the end time. setText changes
 * the same TextView, so the text can be changed while the toast is showing.
 */
package qi.saoma.com.barcodereader.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast in the middle of the screen that stays for a chosen time: it is shown again every
 * two seconds until the time is up, then cancelled.
 */
public class CustomToast {
    /**
     * Shorter than the long toast duration, so each new show() happens before the previous one
     * ends.
     */
    private static final int REPEAT_MS = 2000;

    private final Toast toast;
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CustomToast(Context context) {
        // Uses the application context where there is one, so the toast and its view do not hold
        // an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        textView = new TextView(app);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setBackgroundColor(0xCC000000);
        // 12 dp converted to pixels with the screen density.
        int pad = (int) (12 * app.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setGravity(Gravity.CENTER);
        toast = new Toast(app);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * With ms = 5000, the toast shows at 0 and again at 2000. At 4000, 4000 + 2000 > 5000, so the
     * cancel is set for 1000 ms later, at 5000. With ms = 1000, the first check runs at 1000 and
     * cancels at once; ms of 0 or less cancels right away.
     */
    public void showToast(int ms) {
        final long end = SystemClock.uptimeMillis() + ms;
        toast.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The toast is shown again only when a whole repeat interval still fits before the
                // end.
                if (SystemClock.uptimeMillis() + REPEAT_MS <= end) {
                    toast.show();
                    handler.postDelayed(this, REPEAT_MS);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, Math.max(0, end - SystemClock.uptimeMillis()));
                }
            }
        }, Math.min(REPEAT_MS, ms));
    }
}
