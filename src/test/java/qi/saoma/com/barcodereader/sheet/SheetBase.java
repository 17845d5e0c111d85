package qi.saoma.com.barcodereader.sheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import net.posprinter.service.PosprinterService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qi.saoma.com.barcodereader.AppTestBase;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.renwu.BlueToosListActivity;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;

/** Code sheet and merged bill helpers: tasks on the server, a paired printer, the share menus. */
abstract class SheetBase extends AppTestBase {

    static final String PRINTER = "00:11:22:AA:BB:CC";
    final Application app = RuntimeEnvironment.getApplication();
    String token;
    String uid;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A signed-in user; the printer service bound as Android would; one printer paired. */
    @Before
    public void signInWithAPairedPrinter() throws Exception {
        token = signIn("sam");
        uid = SpUtils.getString(app, "user_id", "");
        PosprinterService service = Robolectric.setupService(PosprinterService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class), service.onBind(null));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER)));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Screens are closed so they leave EventBus before the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Adds a task as the app's upload does (spec 1: weights; spec 2: piece weight and count); answers its id. */
    int task(String customer, String shop, String spec, String weights, String piece, String count, String price) throws Exception {
        FormBody body = new FormBody.Builder().add("customer", customer).add("shop_name", shop).add("number", "N1")
                .add("company", "").add("unit", "公斤").add("price", price).add("remark", "").add("specification_type", spec)
                .add("content", weights).add("singleton_weight", piece).add("total", count).add("version", "841").build();
        String json = new OkHttpClient().newCall(new Request.Builder().url(MyContants.BASEURL + "user/new-task-add")
                .header("Authorization", "Bearer " + token).post(body).build()).execute().body().string();
        return com.alibaba.fastjson.JSON.parseObject(json).getIntValue("data");
    }

    static String get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    static String b64(Object s) {
        return Base64.encodeToString(String.valueOf(s).getBytes(), Base64.NO_WRAP);
    }

    /** Waits until every request of the app is answered and the answers are handled. */
    static void answered() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor("answers", () -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the title bar's share icon, then an entry of the menu it opens. */
    void menu(Activity screen, int icon, int entry) {
        screen.findViewById(icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps print on a screen with no printer connected, picks the device in the list and lets it connect
     *  (the device still paired, or unpaired in the meantime). */
    void connect(Activity screen, int icon, boolean stillPaired) {
        menu(screen, icon, R.id.tv_print);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        BlueToosListActivity list = open(BlueToosListActivity.class, asked.intent);
        ListView devices = list.findViewById(R.id.sheet_lv_devices);
        assertEquals(PRINTER, ((TextView) devices.getChildAt(0).findViewById(R.id.sheet_tv_device_mac)).getText().toString());
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        Intent answer = shadowOf(list).getResultIntent();
        assertEquals(100, shadowOf(list).getResultCode());
        if (!stillPaired) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        }
        shadowOf(screen).receiveResult(asked.intent, 100, answer);
        shadowOf(Looper.getMainLooper()).idle();
        if (stillPaired) {
            assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        }
    }

    /** All the printer stand-in has printed so far (ESC/POS text is GBK). */
    String printed() throws Exception {
        File f = new File(app.getFilesDir(), PosprinterService.OUTPUT_FILE);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")) : "";
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
