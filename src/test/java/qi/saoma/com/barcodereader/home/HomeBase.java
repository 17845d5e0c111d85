/*
 * Shared setup for the home and recycle-bin tests. signInAs keeps the token and user id, task()
 * adds rows on the server, and drafts() and offline() write rows straight into preferences whose
 * keys begin with that user id. Screens opened through open() are recorded so leaveEventBus can
 * unregister each one after the test. rows() reads the list back as it is shown, and tap, row and
 * checked idle the main looper first so row positions are current.
 */
package qi.saoma.com.barcodereader.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liaoinstan.springview.widget.SpringView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qi.saoma.com.barcodereader.AppTestBase;
import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.SearchActivity;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;
import server.Store;

/** Home and recycle-bin helpers: tasks on the server, rows on the phone, the rows as shown. */
abstract class HomeBase extends AppTestBase {

    String token;
    /**
     * Prefix for every per-user preference key; it stays null until signInAs runs.
     */
    String uid;
    /**
     * Every screen built by open() during this test.
     */
    private final List<Activity> opened = new ArrayList<>();

    void signInAs(String name) throws Exception {
        token = signIn(name);
        // Read after sign-in, which has stored the user id in preferences.
        uid = SpUtils.getString(RuntimeEnvironment.getApplication(), "user_id", "");
    }

    /** The screens leave EventBus, so they do not answer the next test's events. */
    @After
    public void leaveEventBus() {
        for (Activity a : opened) {
            EventBus.getDefault().unregister(a);
        }
    }

    <T extends Activity> T open(Class<T> type, android.content.Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Recorded so leaveEventBus reaches it after the test.
        opened.add(screen);
        return screen;
    }

    /** Home once its list shows the rows given. */
    MainActivity home(String... rows) {
        MainActivity home = open(MainActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits until the list shows exactly these rows, in this order.
        shows(home, rows);
        return home;
    }

    static void shows(Activity screen, String... rows) {
        List<String> want = Arrays.asList(rows);
        // The message shows the rows as they were when the wait began.
        waitFor("rows " + want + ", shown " + rows(screen), () -> want.equals(rows(screen)));
    }

    /** Adds a task as the app's upload does; created sets its place (newest first). */
    void task(String customer, String shop, String created) throws Exception {
        // Every such task gets number N1, unit 公斤 and the two weights 10.5 and 11.5.
        FormBody body = new FormBody.Builder().add("customer", customer).add("shop_name", shop)
                .add("number", "N1").add("unit", "公斤").add("specification_type", "1").add("content", "10.5,11.5")
                .add("created_at", created).add("version", "841").build();
        new OkHttpClient().newCall(new Request.Builder().url(MyContants.BASEURL + "user/new-task-add")
                .header("Authorization", "Bearer " + token).post(body).build()).execute().close();
    }

    Store.Task serverTask(String customer) {
        synchronized (server.store) {
            // Returns the first task with that customer, or null if none matches.
            for (Store.Task t : server.store.tasks.values()) {
                if (t.customer.equals(customer)) return t;
            }
        }
        return null;
    }

    /** Drafts under srmdatelist: {m_id, customer, state}... */
    void drafts(String... v) {
        JSONArray a = new JSONArray();
        // Arguments come in threes, so drafts("d1", "A", "0") stores one draft with state 0. Each
        // draft gets title 牛肉 and total 2.
        for (int i = 0; i < v.length; i += 3) {
            a.add(row(v[i], v[i + 1]).fluentPut("title", "牛肉").fluentPut("total", 2)
                    .fluentPut("state", Integer.parseInt(v[i + 2])));
        }
        SpUtils.putString(RuntimeEnvironment.getApplication(), uid + "srmdatelist", a.toJSONString());
    }

    /** Offline tasks under dataList: {m_id, customer}... */
    void offline(String... v) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < v.length; i += 2) {
            // Arguments come in pairs. total is the string "2" here, while drafts store the number
            // 2.
            a.add(row(v[i], v[i + 1]).fluentPut("shop_name", "羊肉").fluentPut("total", "2")
                    .fluentPut("specification_type", 1).fluentPut("remark", "").fluentPut("guige", "抄码")
                    .fluentPut("content", "12.5,13.5"));
        }
        SpUtils.putString(RuntimeEnvironment.getApplication(), uid + "dataList", a.toJSONString());
    }

    private static JSONObject row(String mid, String customer) {
        // JSONObject(true) keeps the keys in insertion order.
        return new JSONObject(true).fluentPut("m_id", mid).fluentPut("customer", customer)
                .fluentPut("add_time", "2024-05-01 10:00:00").fluentPut("created_at", "2024-05-01 10:00:00")
                .fluentPut("company", "").fluentPut("number", "").fluentPut("unit", "公斤")
                .fluentPut("total_weight", "26.000").fluentPut("price", "0");
    }

    String stored(String key) {
        // Empty string when the key is absent.
        return SpUtils.getString(RuntimeEnvironment.getApplication(), uid + key, "");
    }

    /** The rows as shown: customer, with the row's mark in brackets. */
    static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recy_view);
        List<String> rows = new ArrayList<>();
        // An unset adapter or a hidden list counts as no rows.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) return rows;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            // A position with no laid-out view is reported as "?".
            if (row == null) {
                rows.add("?");
                continue;
            }
            String s = text(row, R.id.home_customer).replace("客户：", "");
            TextView mark = row.findViewById(R.id.home_mark);
            rows.add(mark.getVisibility() == View.VISIBLE ? s + "[" + mark.getText() + "]" : s);
        }
        return rows;
    }

    static View row(Activity screen, int position) {
        // Idles first so that recent changes are laid out before the position is looked up.
        idle();
        RecyclerView list = screen.findViewById(R.id.recy_view);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps a row (past ClickFilter, which drops taps within 500 ms of the last one). */
    static void tap(Activity screen, int position) throws Exception {
        letTapThrough();
        idle();
        row(screen, position).findViewById(R.id.aaaaaaaaa).performClick();
        idle();
    }

    /** Lets the list lay out what changed (row positions are unknown until it has). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean checked(Activity screen, int position) {
        // A hidden checkbox counts as unchecked, whatever its state.
        CheckBox check = row(screen, position).findViewById(R.id.home_check);
        return check.getVisibility() == View.VISIBLE && check.isChecked();
    }

    /** Answers the showing confirmation of Mainadapter with its ok; returns the question. */
    static String confirm() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.home_dialog_ok) != null) {
                // Reads the question before the ok tap closes the dialog.
                String question = text(d.findViewById(android.R.id.content), R.id.home_dialog_content);
                d.findViewById(R.id.home_dialog_ok).performClick();
                return question;
            }
        }
        throw new AssertionError("no confirmation shown");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The search intent from search(), which answer() hands back; search must run first.
     */
    private android.content.Intent asked;

    /** Opens the search screen from the list screen's search field. */
    SearchActivity search(Activity screen) {
        click(screen, R.id.edsousao);
        asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails unless the tap started SearchActivity.
        org.junit.Assert.assertEquals(SearchActivity.class.getName(), asked.getComponent().getClassName());
        return open(SearchActivity.class, asked);
    }

    /** Hands the search screen's answer back to the list screen. */
    void answer(Activity screen, SearchActivity search) {
        shadowOf(screen).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Searches the list screen by customer "客户" and loads the second page of what it finds. */
    void searchPastPageOne(Activity screen, SpringView spring) {
        SearchActivity search = search(screen);
        ((TextView) search.findViewById(R.id.home_search_key)).setText("客户");
        // Chooses customer as the search type before going.
        click(search, R.id.home_type_customer);
        click(search, R.id.home_search_go);
        answer(screen, search);
        // The first page holds 10 rows and starts with 客户21; the load-more brings the list to 12.
        waitFor("first page found", () -> rows(screen).size() == 10 && rows(screen).get(0).equals("客户21"));
        spring.callLoadmore();
        waitFor("second page found", () -> rows(screen).size() == 12);
    }

    static void click(Activity screen, int id) {
        // Unlike tap, this does not idle the main looper after the click.
        screen.findViewById(id).performClick();
    }
}
