/*
 * Checks where the launcher leads and the WeChat sign-in button. SplashActivity opens
 * LoginActivity when nobody is signed in and MainActivity after signIn; with the "clickhomekey"
 * extra it only finishes. A WeChat sign-in stores the "bool" flag and user_id and opens home. A
 * server user_level other than zero is stored as is_lock and opens FiristOneActivity instead. Each
 * test reads the next started intent from the Robolectric application shadow, so stale intents
 * have to be cleared before a later step is checked.
 */
package qi.saoma.com.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import qi.saoma.com.barcodereader.login.FiristOneActivity;
import qi.saoma.com.barcodereader.login.LoginActivity;
import qi.saoma.com.barcodereader.login.SplashActivity;
import qi.saoma.com.barcodereader.utils.SpUtils;
import server.Store;

/** The start (launcher routes) and WeChat sign-in. */
public class StartTest extends AppTestBase {

    /**
     * Builds the splash and lets the main thread run for 1200 ms, so startedNext can find the
     * screen the splash starts.
     */
    private void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle(1200);
    }

    @Test
    public void launcherRoutesToSignInOrHome() throws Exception {
        launch();
        startedNext(LoginActivity.class);

        // A stored sign-in is what sends the second launch to home instead of sign-in.
        signIn("老王");
        launch();
        MainActivity home = startedNext(MainActivity.class);
        // The name reaches the greeting after the screen is set up, so the test polls for it
        // instead of reading it once.
        waitFor("greeting", () -> ((TextView) home.findViewById(R.id.text_name)).getText().toString().contains("老王"));
    }

    @Test
    public void homeKeyReturnOnlyShowsTheSplash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("data", "clickhomekey");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        settle(1200);
        // The home-key extra only shows the splash: it finishes, and the next assertion checks
        // that it starts no other screen.
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatSignInOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wx_login).performClick();
        // Waits for both sides of the sign-in: the app's stored "bool" flag and a user in the
        // server's store.
        waitFor("signed in", () -> SpUtils.getBoolean(login, "bool", false) && !server.store.users.isEmpty());
        MainActivity home = startedNext(MainActivity.class);
        Store.User user = server.store.users.values().iterator().next();
        // The id is an int on the server but is stored as a string in the prefs, hence the + ""
        // conversion.
        assertEquals(user.id + "", SpUtils.getString(home, "user_id", null));
        waitFor("greeting", () -> ((TextView) home.findViewById(R.id.text_name)).getText().toString().contains(user.wx_name));
    }

    @Test
    public void userLevelOtherThanZeroOpensTheInputModeScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wx_login).performClick();
        waitFor("first sign-in", () -> !server.store.users.isEmpty());
        // Lets the first sign-in finish, then drops the home intent it started so that the check
        // below sees only the second sign-in's screen.
        settle(300);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The level is changed on the server's record, so it reaches the app only through the
        // second sign-in response.
        server.store.users.values().iterator().next().user_level = 2;

        login.findViewById(R.id.btn_wx_login).performClick();
        // is_lock equal to 2 shows that the level set above was stored by the app.
        waitFor("second sign-in", () -> SpUtils.getInt(login, "is_lock", 0) == 2);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FiristOneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("bool", false));
    }
}
