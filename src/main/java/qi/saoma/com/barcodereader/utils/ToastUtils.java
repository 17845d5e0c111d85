package qi.saoma.com.barcodereader.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short helpers around {@link Toast}.
 */
public class ToastUtils {

    /**
     * duration is Toast.LENGTH_SHORT / LENGTH_LONG or a time in ms; 3500 ms and more show a long
     * toast, anything else a short one.
     */
    public static void show(Context context, String msg, int duration) {
        int length = (duration == Toast.LENGTH_LONG || duration >= 3500) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast.makeText(context, msg, length).show();
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 屏幕中间显示 ms 毫秒
     */
    public static void showCenterToast(Context context, String msg, int ms) {
        CustomToast toast = new CustomToast(context);
        toast.setText(msg);
        toast.showToast(ms);
    }
}
