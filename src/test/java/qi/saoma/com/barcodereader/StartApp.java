package qi.saoma.com.barcodereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import qi.saoma.com.barcodereader.login.SplashActivity;

/**
 * The app's start here: runs the launcher under Robolectric against the server stand-in
 * (stubs/server.sh start), follows the screens it opens and writes what a person would see of the
 * screen it reaches: target/start/&lt;n&gt;-&lt;Screen&gt;.png and .txt (the visible texts).
 * With -Dstart.signin=true it then taps the WeChat sign-in button, shows home, and starts the
 * launcher a second time (a stored sign-in goes straight home).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    private final File out = new File(System.getProperty("start.out", "target/start"));
    private int shot;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        Activity screen = launch();
        if (Boolean.getBoolean("start.signin") && screen.findViewById(R.id.btn_wx_login) != null) {
            screen.findViewById(R.id.btn_wx_login).performClick();
            screen = follow();
            show(screen);
            screen = launch();
        }
    }

    private Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        show(splash);
        Activity next = follow();
        show(next);
        return next;
    }

    /** Runs the app until it opens another screen, and brings that screen up. */
    @SuppressWarnings("unchecked")
    private Activity follow() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                return Robolectric.buildActivity(type, next).setup().get();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen was opened");
    }

    /** Lets network answers arrive, then writes the screenshot and the visible texts. */
    private void show(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        String name = (++shot) + "-" + activity.getClass().getSimpleName();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter txt = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            texts(root, txt);
        }
        System.out.println("screen " + name + " -> " + new File(out, name + ".png"));
    }

    private static void texts(View view, PrintWriter txt) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            txt.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), txt);
            }
        }
    }
}
