package qi.saoma.com.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.Store;
import server.StubServer;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;

/**
 * Shared set-up of the app's tests: the server stand-in runs in-process on a free loopback port and
 * the app's base URL points at it; helpers sign a user in and wait for the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        letTapThrough();
        server = StubServer.start(0);
        answerNormally();
    }

    /** Stops the servers; a fresh EventBus, so screens of this test do not answer the next test's events. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        if (answering != null) {
            answering.stop(0);
        }
        java.lang.reflect.Field instance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private com.sun.net.httpserver.HttpServer answering;

    /** Points the app at a server on this machine that gives every request this status and JSON body. */
    protected void answerAll(int status, String json) throws Exception {
        if (answering == null) {
            answering = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            answering.start();
        } else {
            answering.removeContext("/");
        }
        answering.createContext("/", ex -> {
            byte[] body = json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        MyContants.IMGURL = "http://127.0.0.1:" + answering.getAddress().getPort();
        MyContants.BASEURL = MyContants.IMGURL + "/";
    }

    /** Points the app back at the server stand-in. */
    protected void answerNormally() {
        MyContants.IMGURL = "http://127.0.0.1:" + server.port();
        MyContants.BASEURL = MyContants.IMGURL + "/";
    }

    /** Lets the next tap past ClickFilter, which keeps the last tap time across tests (each test's clock starts anew). */
    protected static void letTapThrough() throws Exception {
        java.lang.reflect.Field last = qi.saoma.com.barcodereader.utils.ClickFilter.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1);
    }

    /** Signs in on the server as a WeChat user and stores the session as UMLoginActivity does. */
    protected String signIn(String name) throws Exception {
        FormBody body = new FormBody.Builder().add("wx_name", name).add("wx_unionid", "union-" + name)
                .add("wx_openid", "open-" + name).add("type", "1").add("version", "841").build();
        String json = new OkHttpClient().newCall(new Request.Builder().url(MyContants.BASEURL + "tokens").post(body).build())
                .execute().body().string();
        JSONObject data = JSONObject.parseObject(json).getJSONObject("data");
        android.content.Context c = RuntimeEnvironment.getApplication();
        SpUtils.putBoolean(c, "bool", true);
        SpUtils.putString(c, "token", data.getString("token"));
        SpUtils.putString(c, "totalMs", (System.currentTimeMillis() + data.getLongValue("ttl") * 60000) + "");
        SpUtils.putString(c, "user_name", data.getJSONObject("user").getString("user_name"));
        SpUtils.putString(c, "user_mobile", data.getJSONObject("user").getString("user_mobile"));
        SpUtils.putString(c, "user_id", data.getJSONObject("user").getString("id"));
        SpUtils.putString(c, "unionid", "union-" + name);
        SpUtils.putBoolean(c, "WX", true);
        return data.getString("token");
    }

    /** Runs the main looper (and real time, for network answers) until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /** Lets pending network answers and delayed posts run for the given time. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The first text view below v (v itself included) that shows exactly this text, or null. */
    protected static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first row, past ClickFilter. */
    protected static void tapRow(RecyclerView list) throws Exception {
        letTapThrough();
        list.getChildAt(0).findViewById(R.id.aaaaaaaaa).performClick();
    }

    /** The first task on the server, once there is one. */
    protected Store.Task firstTask() {
        waitFor("a task on the server", () -> {
            synchronized (server.store) {
                return !server.store.tasks.isEmpty();
            }
        });
        synchronized (server.store) {
            return server.store.tasks.values().iterator().next();
        }
    }

    /** The next screen the app started, created and resumed as Android would. */
    protected static <T extends Activity> T startedNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
