/*
 * Drives the task detail screen under Robolectric against the test server at MyContants.BASEURL.
 * Each test makes a task with addTask, or puts an offline one in the user's dataList preference,
 * then opens the detail from home or directly and walks into the edit and weight screens. A
 * finished screen's result is handed to the screen that started it with receiveResult. Home then
 * gets the detail's back result, and its row text is checked. Server state is read through
 * server.store while holding its lock, and the token from the @Before sign-in authorises every
 * addTask call.
 */
package qi.saoma.com.barcodereader.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import customview.ConfirmDialog;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qi.saoma.com.barcodereader.AppTestBase;
import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.DetailBean;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.renwu.RenwuEditActivity;
import qi.saoma.com.barcodereader.renwu.RenwudetailActivity;
import qi.saoma.com.barcodereader.renwu.UpdateWeightActivity;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;
import server.Store;

/** Task detail from home, editing the task, editing its weights (on the server and offline), deleting it. */
public class DetailTest extends AppTestBase {

    /**
     * Bearer token for the signed-in user, sent by addTask; it is replaced before every test.
     */
    private String token;

    @Before
    public void signInDora() throws Exception {
        token = signIn("dora");
    }

    @Test
    public void customerEditedInTheDetailShowsOnHome() throws Exception {
        // The weights 10.5 and 20 sum to 30.5, which the detail shows to three decimals with the
        // task's unit, so the wait below matches "总重量:30.500Kg".
        int id = addTask("customer", "张三", "shop_name", "牛肉", "unit", "Kg", "company", "鲜达", "price", "12", "content", "10.5,20");
        MainActivity home = home();
        RenwudetailActivity detail = openRow(home, 0);
        until("detail loaded", () -> text(detail, R.id.tv_detail_total_weight).equals("总重量:30.500Kg"));

        click(detail, R.id.tv_detail_edit);
        RenwuEditActivity edit = startedNext(RenwuEditActivity.class);
        assertEquals("张三", text(edit, R.id.ed_pername));
        // The price field is set to "." and then back to the value it loaded, so the field has
        // seen an edit but the save still sends the same price.
        String price = text(edit, R.id.ed_money);
        ((TextView) edit.findViewById(R.id.ed_money)).setText(".");
        ((TextView) edit.findViewById(R.id.ed_money)).setText(price);
        ((TextView) edit.findViewById(R.id.ed_pername)).setText("李四");
        click(edit, R.id.ed_shopedanwei);
        // The picker's first child is a ListView of units; clicking position 1 picks the second
        // entry, which the assertion after the finish tap expects to be 斤.
        Dialog picker = dialogWith(R.id.optionspicker);
        ListView units = (ListView) ((ViewGroup) picker.findViewById(R.id.optionspicker)).getChildAt(0);
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 1);
        click(picker, R.id.tv_finish);
        assertEquals("斤", text(edit, R.id.ed_shopedanwei));
        click(edit, R.id.relative_next);
        // Saving posts to the server and finishes the edit screen; until keeps the main clock
        // running while it polls.
        until("edit saved", edit::isFinishing);
        assertEquals("李四", task(id).customer);
        // The edit screen's result reaches the detail only through receiveResult; the detail then
        // shows the new customer.
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("李四", text(detail, R.id.tv_detail_customer));

        // Back from the detail yields result code 234, with the row's fields keyed "111" to "777".
        // "555" is the weight count 2 and "666" the total 30.500, which the unit change leaves as
        // it was.
        Intent back = leave(detail, 234);
        assertEquals("李四", back.getStringExtra("111"));
        assertEquals("斤", back.getStringExtra("444"));
        assertEquals("2", back.getStringExtra("555"));
        assertEquals("30.500", back.getStringExtra("666"));
        assertEquals("鲜达", back.getStringExtra("777"));
        shadowOf(home).receiveResult(detail.getIntent(), 234, back);
        // Gives home time after the back result before its rows are read.
        settle(1300);
        assertTrue(rowShows(home, "客户：李四"));
        // The row joins count and total with the new unit: 2 weights and 30.500 give "2件
        // 30.500斤".
        assertTrue(rowShows(home, "2件    30.500斤"));
    }

    @Test
    public void weightsAddedDeletedAndEditedInPlaceAreSavedToTheServerAndShowOnHome() throws Exception {
        // No price or company is sent; the two weights 10.5 and 20 fill the grid.
        int id = addTask("customer", "王五", "shop_name", "羊肉", "unit", "Kg", "content", "10.5,20");
        MainActivity home = home();
        RenwudetailActivity detail = openRow(home, 0);
        click(detail, R.id.update_dan);
        UpdateWeightActivity uw = startedNext(UpdateWeightActivity.class);
        // The grid shows the two weights followed by two empty padding cells, hence "10.5,20,,".
        until("weights shown", () -> cells(uw).equals("10.5,20,,"));

        addWeight(uw, "5.25");
        // A new weight goes in front, and the grid stays four cells long with one padding cell
        // left.
        until("added in front", () -> cells(uw).equals("5.25,10.5,20,"));
        assertEquals("3件", text(uw, R.id.tv_content_js));
        // A long press on cell 1 (10.5), then the dialog's yes, deletes it; 5.25 and 20 remain and
        // padding grows back to two cells.
        cell(uw, 1).performLongClick();
        click(dialogWith(R.id.tv_content), R.id.tv_yes);
        until("deleted", () -> cells(uw).equals("5.25,20,,"));
        assertFalse("padding is not editable", cell(uw, 3).isEnabled());
        cell(uw, 1).setText("21");
        // Editing in place updates the total before any save: 5.25 + 21 = 26.25, shown as
        // "26.250Kg".
        assertEquals("总重量:26.250Kg", text(uw, R.id.tv_total_weight));
        // Leaving is cancelled, and a key other than back is pressed: the count saved stays 2.
        click(uw, R.id.title_callback);
        click(dialogWith(R.id.tv_content_tc), R.id.tv_canel_tc);
        uw.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        click(uw, R.id.title_right);
        // title_right asks for confirmation; only the dialog's yes saves.
        click(dialogWith(R.id.tv_yes), R.id.tv_yes);
        until("saved", uw::isFinishing);
        // Saving finishes with result code 222, and "111" carries the saved count, 2.
        assertEquals(222, shadowOf(uw).getResultCode());
        assertEquals("2", shadowOf(uw).getResultIntent().getStringExtra("111"));
        // The server keeps the weights in grid order and the three-decimal total.
        assertEquals(Arrays.asList("5.25", "21"), task(id).content);
        assertEquals("26.250", task(id).total_weight);

        shadowOf(detail).receiveResult(uw.getIntent(), 222, shadowOf(uw).getResultIntent());
        // Once the weight result is handed over, the detail reloads until its list holds the two
        // saved weights.
        until("detail shows the new weights", () -> ((RecyclerView) detail.findViewById(R.id.rv_detail_weights)).getAdapter().getItemCount() == 2);
        Intent back = leave(detail, 234);
        assertEquals("2", back.getStringExtra("555"));
        assertEquals("26.250", back.getStringExtra("666"));
        shadowOf(home).receiveResult(detail.getIntent(), 234, back);
        settle(1300);
        assertTrue(rowShows(home, "2件    26.250Kg"));
    }

    @Test
    public void offlineTaskWeightsAreEditedInDataList() throws Exception {
        // Offline tasks live in the preference named by the user_id value followed by "dataList".
        String key = SpUtils.getString(RuntimeEnvironment.getApplication(), "user_id", "") + "dataList";
        // One offline task m1 with weights 1.5 and 2.5, so its stored total_weight is "4.000".
        SpUtils.putString(RuntimeEnvironment.getApplication(), key, "[" + localTask("m1", "1.5", "2.5") + "]");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later; null makes the app see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = home();
        RenwudetailActivity detail = openRow(home, 0);
        // An offline task's state reads "未上传", and its two weights are listed.
        assertEquals("未上传", text(detail, R.id.tv_detail_state));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_detail_weights)).getAdapter().getItemCount());

        click(detail, R.id.update_dan);
        UpdateWeightActivity uw = startedNext(UpdateWeightActivity.class);
        until("local weights shown", () -> cells(uw).equals("1.5,2.5,,"));
        // Adding 3 in front gives 3, 1.5 and 2.5: count 3 and total 7.000.
        addWeight(uw, "3");
        click(uw, R.id.title_right);
        click(dialogWith(R.id.tv_yes), R.id.tv_yes);
        until("saved", uw::isFinishing);

        // The save rewrites the same dataList entry, with content[] in grid order and the new
        // count and total.
        JSONObject saved = new JSONArray(SpUtils.getString(RuntimeEnvironment.getApplication(), key, "")).getJSONObject(0);
        assertEquals("[\"3\",\"1.5\",\"2.5\"]", saved.getJSONArray("content[]").toString());
        assertEquals(3, saved.getInt("total"));
        assertEquals("7.000", saved.getString("total_weight"));
        // Nothing reached the server while offline.
        synchronized (server.store) {
            assertTrue(server.store.tasks.isEmpty());
        }
        // Even with a cancelled result and no intent, the detail's back extras below carry the new
        // count 3 and total 7.000.
        shadowOf(detail).receiveResult(uw.getIntent(), Activity.RESULT_CANCELED, null);
        Intent back = leave(detail, 234);
        assertEquals("3", back.getStringExtra("555"));
        assertEquals("7.000", back.getStringExtra("666"));
        shadowOf(home).receiveResult(detail.getIntent(), 234, back);
        settle(1300);
        assertTrue(rowShows(home, "3件    7.000Kg"));

        // network back: a tap on the same home's row uploads the edited weights
        shadowOf(cm).setActiveNetworkInfo(online);
        tapRow(home.findViewById(R.id.recy_view));
        // After the tap with the network restored, the first server task holds the offline weights
        // in grid order.
        assertEquals(Arrays.asList("3", "1.5", "2.5"), firstTask().content);
    }

    @Test
    public void uploadFromTheCodeSheetTurnsTheOfflineTaskIntoTheServerOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One offline task m1 is stored directly, with no home screen involved.
        SpUtils.putString(app, SpUtils.getString(app, "user_id", "") + "dataList", "[" + localTask("m1", "1.5", "2.5") + "]");
        // Id 0 with an empty row bean, plus mid m1, opens the detail of the offline task.
        Intent intent = detailIntent(0, new Mainbean.DataBean());
        intent.putExtra("mid", "m1");
        RenwudetailActivity detail = Robolectric.buildActivity(RenwudetailActivity.class, intent).setup().get();
        click(detail, R.id.tv_detail_look);
        Intent look = shadowOf(app).getNextStartedActivity();
        // The code sheet is started with shopeid -1, and its data bean carries the offline mid and
        // both weights.
        assertEquals(-1, look.getIntExtra("shopeid", 0));
        DetailBean.DataBean data = (DetailBean.DataBean) look.getSerializableExtra("data");
        assertEquals("m1", data.getMid());
        assertEquals(Arrays.asList("1.5", "2.5"), data.getList());

        // What LookmadanActivity sends once it has uploaded the task.
        int id = addTask("customer", "孙八", "shop_name", "虾", "unit", "Kg", "content", "1.5,2.5,3");
        // DATA_SX with the server id makes the open detail switch to the server task.
        app.sendBroadcast(new Intent(RenwudetailActivity.DATA_SX).putExtra("shopeid", id));
        // An empty state text and the 7.000 total show that the detail now shows the server task.
        until("server task shown", () -> text(detail, R.id.tv_detail_state).isEmpty()
                && text(detail, R.id.tv_detail_total_weight).equals("总重量:7.000Kg"));
        click(detail, R.id.update_dan);
        // The weight editor is now started with the server task's id.
        assertEquals(id, shadowOf(app).getNextStartedActivity().getIntExtra("taskId", 0));
        // Nothing was edited, so the back result code is 0.
        leave(detail, 0);
    }

    @Test
    public void unsavedChangesAskBeforeLeavingAndNothingIsSaved() throws Exception {
        int id = addTask("customer", "赵六", "shop_name", "鸡肉", "unit", "斤", "content", "1,2");
        // Opens the detail straight from an intent, as home would for a server row.
        RenwudetailActivity detail = detailOf(id);

        click(detail, R.id.tv_detail_edit);
        RenwuEditActivity edit = startedNext(RenwuEditActivity.class);
        // With nothing changed, back leaves at once without a dialog.
        click(edit, R.id.title_callback);
        assertTrue("unchanged: leaves at once", edit.isFinishing());
        click(detail, R.id.tv_detail_edit);
        RenwuEditActivity edit2 = startedNext(RenwuEditActivity.class);
        ((TextView) edit2.findViewById(R.id.et_bz)).setText("改了");
        click(edit2, R.id.title_callback);
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertNotNull(find(confirm.getWindow().getDecorView(), "您还没保存修改，是否确认返回？"));
        // Cancel keeps the edit screen open.
        find(confirm.getWindow().getDecorView(), "取消").performClick();
        assertFalse(edit2.isFinishing());
        click(edit2, R.id.title_callback);
        // Confirming leaves with RESULT_CANCELED, so nothing is sent to the server.
        find(((ConfirmDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), "确认").performClick();
        assertTrue(edit2.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit2).getResultCode());

        click(detail, R.id.update_dan);
        UpdateWeightActivity uw = startedNext(UpdateWeightActivity.class);
        until("weights shown", () -> cells(uw).equals("1,2,,"));
        click(uw, R.id.title_callback);
        assertTrue("unchanged: leaves at once", uw.isFinishing());
        click(detail, R.id.update_dan);
        UpdateWeightActivity uw2 = startedNext(UpdateWeightActivity.class);
        until("weights shown", () -> cells(uw2).equals("1,2,,"));
        // Cell 0 changes from 1 to 1.5, so back now asks through the tv_content_tc dialog.
        cell(uw2, 0).setText("1.5");
        click(uw2, R.id.title_callback);
        Dialog ask = dialogWith(R.id.tv_content_tc);
        click(ask, R.id.tv_canel_tc);
        // Cancel both closes the dialog and keeps the weight screen open.
        assertFalse(ask.isShowing() || uw2.isFinishing());
        click(uw2, R.id.title_callback);
        // Confirming with tv_yes_tc leaves without saving.
        click(dialogWith(R.id.tv_content_tc), R.id.tv_yes_tc);
        assertTrue(uw2.isFinishing());
        // The server task keeps its original weights and customer.
        assertEquals(Arrays.asList("1", "2"), task(id).content);
        assertEquals("赵六", task(id).customer);
        leave(detail, 0);
    }

    @Test
    public void deleteMovesAServerTaskToTheBinAndDropsAnOfflineOne() throws Exception {
        int id = addTask("customer", "钱七", "shop_name", "鱼", "unit", "Kg", "content", "1");
        RenwudetailActivity detail = detailOf(id);
        click(detail, R.id.tv_detail_delete);
        // Delete only acts after the dialog's yes.
        click(dialogWith(R.id.tv_content), R.id.tv_yes);
        until("deleted", detail::isFinishing);
        // A delete returns result code 1, and "position" echoes the 3 that detailIntent passed in.
        assertEquals(1, shadowOf(detail).getResultCode());
        assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("position", -1));
        // The server keeps the task and sets its state to 1, which this test treats as the bin.
        assertEquals(1, task(id).state);

        Context app = RuntimeEnvironment.getApplication();
        String key = SpUtils.getString(app, "user_id", "") + "dataList";
        // Two offline tasks, m1 and m2, are stored under the user's dataList key.
        SpUtils.putString(app, key, "[" + localTask("m1", "1") + "," + localTask("m2", "2") + "]");
        Intent intent = detailIntent(0, new Mainbean.DataBean());
        intent.putExtra("mid", "m2");
        // The detail opens on offline task m2 by its mid.
        RenwudetailActivity offline = Robolectric.buildActivity(RenwudetailActivity.class, intent).setup().get();
        click(offline, R.id.tv_detail_delete);
        click(dialogWith(R.id.tv_content), R.id.tv_yes);
        assertEquals(1, shadowOf(offline).getResultCode());
        // Deleting m2 removes it from dataList and leaves only m1.
        JSONArray left = new JSONArray(SpUtils.getString(app, key, ""));
        assertEquals(1, left.length());
        assertEquals("m1", left.getJSONObject(0).getString("m_id"));
    }

    // ------------------------------------------------------------------ helpers

    private int addTask(String... kv) throws Exception {
        // Posts the kv pairs, taken two at a time, on top of specification_type 1 and version 841,
        // to new-task-add with the signed-in token. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        FormBody.Builder body = new FormBody.Builder().add("specification_type", "1").add("version", "841");
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        String json = new OkHttpClient().newCall(new Request.Builder().url(MyContants.BASEURL + "user/new-task-add")
                .header("Authorization", "Bearer " + token).post(body.build()).build()).execute().body().string();
        // The response's "data" string is the new task id.
        return Integer.parseInt(new JSONObject(json).getString("data"));
    }

    private Store.Task task(int id) {
        // Reads under the store's lock, since the server may be updating tasks at the same time.
        synchronized (server.store) {
            return server.store.tasks.get(id);
        }
    }

    /** A task kept on the phone, with the keys home and the weight editor read. */
    private static String localTask(String mid, String... weights) throws Exception {
        // Sums the weights for total_weight to three decimals, so "1.5" and "2.5" give "4.000".
        // total is the weight count, and the weights go in both as a comma string and as a
        // content[] array.
        JSONObject o = new JSONObject();
        double sum = 0;
        for (String w : weights) {
            sum += Double.parseDouble(w);
        }
        o.put("m_id", mid).put("add_time", "2024-05-01 10:00:00").put("created_at", "2024-05-01 10:00:00")
                .put("company", "").put("customer", "孙八").put("number", "").put("shop_name", "虾").put("unit", "Kg")
                .put("price", "0").put("remark", "").put("specification_type", 1).put("guige", "抄码")
                .put("total", weights.length).put("total_weight", String.format("%.3f", sum)).put("total_price", "0")
                .put("content", String.join(",", weights)).put("content[]", new JSONArray(Arrays.asList(weights)));
        return o.toString();
    }

    private static MainActivity home() {
        // Builds and starts home, then waits until its list has laid out at least one row.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        until("home list", () -> ((RecyclerView) home.findViewById(R.id.recy_view)).getChildCount() > 0);
        return home;
    }

    private static RenwudetailActivity openRow(MainActivity home, int i) {
        ((RecyclerView) home.findViewById(R.id.recy_view)).getChildAt(i).findViewById(R.id.aaaaaaaaa).performClick();
        // Taps the row's aaaaaaaaa view and returns the detail that tap started.
        return startedNext(RenwudetailActivity.class);
    }

    private static Intent detailIntent(int id, Mainbean.DataBean item) {
        // Every detail opened this way gets position 3 and type 抄码; the delete test checks that
        // the 3 comes back.
        return new Intent(RuntimeEnvironment.getApplication(), RenwudetailActivity.class).putExtra("shopeid", id)
                .putExtra("dataItem", item).putExtra("position", 3).putExtra("type", "抄码");
    }

    /** The detail as home opens it for a server row (row data as in the list). */
    private RenwudetailActivity detailOf(int id) {
        Mainbean.DataBean item = new Mainbean.DataBean();
        item.setId(id);
        // The detail is loaded once the customer text is no longer empty.
        RenwudetailActivity detail = Robolectric.buildActivity(RenwudetailActivity.class, detailIntent(id, item)).setup().get();
        until("detail loaded", () -> !text(detail, R.id.tv_detail_customer).isEmpty());
        return detail;
    }

    /** waitFor, with the main thread's clock running (layout passes, the editors' one-second closes). */
    private static void until(String what, java.util.concurrent.Callable<Boolean> condition) {
        // Each poll advances the main looper by 50 ms before checking, so posted and delayed work
        // runs between checks.
        waitFor(what, () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Taps the title bar's back and returns the result home gets. */
    private static Intent leave(Activity a, int code) {
        // Lets the screen settle for 100 ms before back is tapped.
        settle(100);
        click(a, R.id.title_callback);
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private static void addWeight(UpdateWeightActivity uw, String w) {
        // Opens the add dialog, types w and confirms with but_sure.
        click(uw, R.id.new_number);
        Dialog d = dialogWith(R.id.ed_newNumber);
        ((EditText) d.findViewById(R.id.ed_newNumber)).setText(w);
        click(d, R.id.but_sure);
    }

    private static EditText cell(UpdateWeightActivity uw, int i) {
        // Index i counts the grid's laid-out children, not adapter positions.
        return ((RecyclerView) uw.findViewById(R.id.list_view)).getChildAt(i).findViewById(R.id.et_detail_weight);
    }

    /** The grid's cells, laid out, joined with ",". */
    private static String cells(UpdateWeightActivity uw) {
        RecyclerView rv = uw.findViewById(R.id.list_view);
        StringBuilder sb = new StringBuilder();
        // Padding cells hold no text, so they show up as empty items between the commas.
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) rv.getChildAt(i).findViewById(R.id.et_detail_weight)).getText());
        }
        return sb.toString();
    }

    private static boolean rowShows(MainActivity home, String text) {
        // Searches the whole home list for a view with this exact text.
        return find(home.findViewById(R.id.recy_view), text) != null;
    }

    private static Dialog dialogWith(int id) {
        // Returns the first shown dialog that is still showing and holds the view; otherwise the
        // test fails with that view's id.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    /** A tap, then the main thread runs (the bound views ignore a second tap until it has). */
    private static void click(Object where, int id) {
        // where must be an Activity or a Dialog; anything else throws ClassCastException.
        View v = where instanceof Activity ? ((Activity) where).findViewById(id) : ((Dialog) where).findViewById(id);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        // Fails with ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
