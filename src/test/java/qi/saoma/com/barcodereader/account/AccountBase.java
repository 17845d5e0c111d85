package qi.saoma.com.barcodereader.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;


import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qi.saoma.com.barcodereader.AppTestBase;
import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.utils.MyContants;
import server.Store;

/** Helpers of the account and backup tests: home and its menu, dialogs, toasts, the server's store. */
abstract class AccountBase extends AppTestBase {

    /** Home for the signed-in user, after its delayed start-up checks (backup notice, bind check). */
    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(2000);
        return home;
    }

    /** Opens the account menu by tapping the user's name, then taps the entry. */
    static void menu(MainActivity home, int entry) {
        home.findViewById(R.id.text_name).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(entry).performClick();
    }

    /** The showing dialog that holds the view, or null. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** The newest showing dialog of that class, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view and lets the main thread run (ButterKnife takes the next tap only after that). */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Store.User user(String name) {
        synchronized (server.store) {
            return server.store.userByUnionid("union-" + name);
        }
    }

    /** The SMS code the server logged for the mobile. */
    String code(String mobile) {
        synchronized (server.store) {
            return server.store.smsCodes.get(mobile);
        }
    }

    static String post(String path, String token, String... kv) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        return new OkHttpClient().newCall(new Request.Builder().url(MyContants.BASEURL + path)
                .header("Authorization", "Bearer " + token).post(body.build()).build()).execute().body().string();
    }
}
