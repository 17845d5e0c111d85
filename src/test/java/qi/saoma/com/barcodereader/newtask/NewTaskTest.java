/*
 * Walks a new task from the header form through the entry screen in each input mode (hand, voice,
 * scanner gun, camera) to saving, pausing and home. Before each test the user signs in and a
 * header (customer, goods, unit, price, remark) is stored under keys that start with the user id.
 * Every screen is built through open and recorded, so the @After hook destroys them all. Results
 * are checked in three places: the server store, the draft and offline lists in SpUtils, and the
 * home row read by homeRow. Started screens are taken in order from the shadow's queue with next.
 */
package qi.saoma.com.barcodereader.newtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qi.saoma.com.barcodereader.AppTestBase;
import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.bean.Numberbean;
import qi.saoma.com.barcodereader.bean.SaveSrmBean;
import qi.saoma.com.barcodereader.login.FiristOneActivity;
import qi.saoma.com.barcodereader.renwu.RenwuActivity;
import qi.saoma.com.barcodereader.renwu.RenwuEditActivity;
import qi.saoma.com.barcodereader.renwu.ShurumaActivity;
import qi.saoma.com.barcodereader.renwu.SweepCodeActivity;
import qi.saoma.com.barcodereader.renwu.UpdateWeightActivity;
import qi.saoma.com.barcodereader.utils.SpUtils;
import server.Store;

/** New task: the form, the entry screen in each mode (begun behind the membership gate), saving, pausing. */
public class NewTaskTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String uid;

    @Before
    public void signInAndHeader() throws Exception {
        signIn("nt");
        // The user id prefixes every per-user key below.
        uid = SpUtils.getString(app, "user_id", "");
        SpUtils.putString(app, uid + "pername", "张三");
        SpUtils.putString(app, uid + "shop_name", "带鱼");
        SpUtils.putString(app, uid + "shopedanwei", "斤");
        SpUtils.putString(app, uid + "money", "10");
        SpUtils.putString(app, uid + "beizhu", "冷冻");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void aTaskTypedByHandIsEditedInPlaceSavedAndListed() throws Exception {
        RenwuActivity form = open(RenwuActivity.class, new Intent(app, RenwuActivity.class));
        ((EditText) form.findViewById(R.id.ed_pername)).setText("王五");
        ((EditText) form.findViewById(R.id.ed_shopname)).setText("鲅鱼");
        ((EditText) form.findViewById(R.id.ed_money)).setText("8");
        // With the unit missing, the form refuses to continue.
        click(form, R.id.newtask_tv_next);
        assertEquals("商品单位不能为空", ShadowToast.getTextOfLatestToast());
        click(form, R.id.ed_shopedanwei);
        // The third choice in the unit dialog is Kg, and it is stored as the header unit.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(form, R.id.newtask_tv_next);
        assertEquals("Kg", SpUtils.getString(app, uid + "shopedanwei", ""));
        Intent choose = next(FiristOneActivity.class);
        assertEquals("鲅鱼", choose.getStringExtra("title"));
        FiristOneActivity modes = open(FiristOneActivity.class, choose);

        // Opening entry closes both the form and the mode screen.
        ShurumaActivity s = entry("hand", choose.getStringExtra("title"));
        assertTrue("the form and the mode screen close", form.isFinishing() && modes.isFinishing());
        EditText input = s.findViewById(R.id.newtask_et_input);
        input.setText("12.5");
        click(s, R.id.newtask_tv_add);
        input.setText("13");
        enter(input);
        input.setText("9");
        click(s, R.id.newtask_tv_add);
        // New weights go to the top of the grid, so the order of entry 12.5, 13, 9 shows as 9, 13,
        // 12.5.
        assertEquals(Arrays.asList("9", "13", "12.5"), cells(s));
        // Cell 1 changes from 13 to 14. The total becomes 9 + 14 + 12.5 = 35.5.
        cell(s, 1).setText("14");
        assertEquals("总重量：35.500Kg", text(s, R.id.total));
        // A long press on the top cell (9) and a confirm delete it, leaving 2 pieces. The draft's
        // total follows.
        cell(s, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals("您已输入2件,单价8元/Kg", text(s, R.id.count_price));
        assertEquals(2, drafts().get(0).getTotal());

        // The server gets the weights in the order they were entered. The price is formatted to
        // two places, and the draft list is emptied.
        Store.Task t = saved(s, "王五");
        assertEquals(Arrays.asList("12.5", "14"), t.content);
        assertEquals("26.500", t.total_weight);
        assertEquals("8.00", t.price);
        assertEquals("[]", SpUtils.getString(app, uid + "srmdatelist", ""));
        assertEquals("2件    26.500Kg", homeRow("王五", true));
    }

    @Test
    public void aSpokenTaskIsSavedAndListed() throws Exception {
        ShurumaActivity s = entry("song", "带鱼");
        // Empty speech gives the no-speech toast.
        speak(s, "");
        assertEquals("您好像没有说话哦（错误码:10118）", ShadowToast.getTextOfLatestToast());
        speak(s, "十二");
        assertEquals("没有听清重量，请再说一次", ShadowToast.getTextOfLatestToast());
        speak(s, "12点5，13.5");
        assertEquals(Arrays.asList("13.5", "12.5"), cells(s));
        assertEquals(Arrays.asList("12.5", "13.5"), saved(s, "张三").content);
        assertEquals("2件    26.000斤", homeRow("张三", true));
    }

    @Test
    public void aScannerGunTaskIsCutSavedAndListed() throws Exception {
        ShurumaActivity s = entry("smq", "带鱼");
        EditText input = s.findViewById(R.id.newtask_et_input);
        // The first scan without a cut point opens the cut dialog.
        gun(input, "AB12345XY");
        assertEquals("请先设置截取点", ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.newtask_et_start)).setText("3");
        ((EditText) d.findViewById(R.id.newtask_et_length)).setText("5");
        ((EditText) d.findViewById(R.id.newtask_et_decimals)).setText("2");
        ((EditText) d.findViewById(R.id.newtask_et_codelen)).setText("9");
        d.findViewById(R.id.newtask_tv_cut_ok).performClick();
        // Start, length and decimals are stored together. The code length 9 is stored apart from
        // them.
        assertEquals("3,5,2", SpUtils.getString(app, "Intercept_point", ""));
        // An 8-character code fails the length-9 check.
        gun(input, "AB12345X");
        assertEquals("条码长度与预设的条码长度不一致请重新扫码！",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        gun(input, "AB12345XY");
        // From the third character, five characters are taken: AB12345XY gives 12345. Two decimals
        // make that 123.45. The input field is cleared for the next scan.
        assertEquals(Arrays.asList("123.45"), cells(s));
        assertEquals("", input.getText().toString());
        assertEquals(Arrays.asList("123.45"), saved(s, "张三").content);
        assertEquals("1件    123.450斤", homeRow("张三", true));
    }

    /** The gun's codes and the camera's give the same weights, refusals and order. */
    @Test
    public void theScannerGunCutsACodeExactlyAsTheCameraScreen() throws Exception {
        ShurumaActivity s = entry("smq", "带鱼");
        // No beep (the test's media player has no sound), the rest as the camera screen runs.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        SweepCodeActivity cam = open(SweepCodeActivity.class, new Intent(app, SweepCodeActivity.class).putExtra("list", "[]"));
        String[][] codes = {{"3,5,2", "AB01234XY"}, {"1,2,2", "12"}, {"2,3,1", "X075Q"}, {"3,5,2", "AB1C345XY"},
                {"3,5,2", "AB123"}, {"2,1,0", "X5Y"}, {"1,1,0", "7"}};
        for (String[] c : codes) {
            SpUtils.putString(app, "Intercept_point", c[0]);
            gun(s.findViewById(R.id.newtask_et_input), c[1]);
            // Feeds the same text to the camera screen's decode handler directly.
            cam.handleDecode(new Result(c[1], null, null, BarcodeFormat.CODE_128), null);
            settle(50);
        }
        // Back returns the scanned numbers as JSON under code.
        cam.findViewById(R.id.back).performClick();
        List<String> byCamera = new ArrayList<>();
        for (Numberbean b : JSON.parseArray(shadowOf(cam).getResultIntent().getStringExtra("code"), Numberbean.class)) {
            byCamera.add(b.getMunber());
        }
        assertEquals(Arrays.asList("7", "5", "7.5", "0.12", "12.34"), byCamera);
        assertEquals(byCamera, cells(s));
    }

    @Test
    public void theCameraModeHandsOverTheListAndTakesBackResult5() throws Exception {
        // Both presets reach the camera screen, the code length as the lenght extra.
        SpUtils.putString(app, "Intercept_point", "3,5,2");
        SpUtils.putInt(app, "code_num", 9);
        ShurumaActivity s = entry("sm", "带鱼");
        click(s, R.id.newtask_tv_action);
        Intent scan = next(SweepCodeActivity.class);
        assertEquals(9, scan.getIntExtra("lenght", 0));
        assertEquals("[]", scan.getStringExtra("list"));
        // The numbers the camera returns show in the order given and add up to 22.34. The draft
        // records tab 2.
        shadowOf(s).receiveResult(scan, SweepCodeActivity.Result_Code, new Intent().putExtra("code",
                "[{\"munber\":\"12.34\",\"code\":\"AB01234XY\"},{\"munber\":\"10\",\"code\":\"AB01000XY\"}]"));
        assertEquals(Arrays.asList("12.34", "10"), cells(s));
        assertEquals("总重量：22.340斤", text(s, R.id.total));
        assertEquals(2, drafts().get(0).getTab());
    }

    @Test
    public void offlineTheTaskIsKeptOnThePhoneAndListedAsNotUploaded() throws Exception {
        ShurumaActivity s = entry("hand", "带鱼");
        // With no active network, saving keeps the task on the phone.
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EditText input = s.findViewById(R.id.newtask_et_input);
        input.setText("12.5");
        enter(input);
        input.setText("13.5");
        enter(input);
        click(s, R.id.newtask_tv_save);
        assertTrue(s.isFinishing());
        JSONArray local = new JSONArray(SpUtils.getString(app, uid + "dataList", ""));
        assertEquals(1, local.length());
        JSONObject item = local.getJSONObject(0);
        assertEquals("12.5,13.5", item.getString("content"));
        // total_price is 26 × the header price of 10.
        assertEquals("260.0", item.getString("total_price"));
        assertEquals("[]", SpUtils.getString(app, uid + "srmdatelist", ""));
        assertEquals("2件    26.000斤[未上传]", homeRow("张三", false));

        UpdateWeightActivity uw = open(UpdateWeightActivity.class, new Intent(app, UpdateWeightActivity.class)
                .putExtra("taskId", 0).putExtra("mid", item.getString("m_id")));
        waitFor("the weights editor reads it", () -> text(uw, R.id.tv_content_js).equals("2件"));
    }

    @Test
    public void aPausedDraftReopensWithItsWeightsAndHeaderEdits() throws Exception {
        ShurumaActivity s = entry("hand", "带鱼");
        EditText input = s.findViewById(R.id.newtask_et_input);
        input.setText("12.5");
        enter(input);
        input.setText("13.5");
        enter(input);
        // Pausing stores the draft with state 1 and shows it as 已暂停 on home.
        click(s, R.id.newtask_tv_pause);
        assertEquals(1, drafts().get(0).getState());
        assertTrue(s.isFinishing());
        assertEquals("2件    26.000斤[已暂停]", homeRow("张三", false));
        // another form is filled in meanwhile: the draft keeps its own remark
        SpUtils.putString(app, uid + "beizhu", "要发票");

        // Reopening shows the weights newest first and the draft's own remark, not the new one.
        // Reopening also sets the state back to 0.
        ShurumaActivity again = open(ShurumaActivity.class, new Intent(app, ShurumaActivity.class).putExtra("position", 0));
        assertEquals(Arrays.asList("13.5", "12.5"), cells(again));
        assertTrue(text(again, R.id.newtask_tv_info).endsWith("备注：冷冻"));
        assertEquals(0, drafts().get(0).getState());
        click(again, R.id.title_right);
        Intent editIntent = next(RenwuEditActivity.class);
        assertTrue(editIntent.getBooleanExtra("formShuRuMa", false));
        RenwuEditActivity edit = open(RenwuEditActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.ed_pername)).setText("赵六");
        // The edit screen answers 556, and that answer is fed back to the entry screen to update
        // its header and the draft.
        click(edit, R.id.relative_next);
        assertEquals(556, shadowOf(edit).getResultCode());
        shadowOf(again).receiveResult(editIntent, 556, shadowOf(edit).getResultIntent());
        assertTrue(text(again, R.id.newtask_tv_info).startsWith("客户：赵六"));
        assertEquals("赵六", drafts().get(0).getCustomer());
        Store.Task t = saved(again, "赵六");
        assertEquals(Arrays.asList("12.5", "13.5"), t.content);
        assertEquals("冷冻", t.remark);
    }

    @Test
    public void aFixedPackTaskFromATemplateIsSavedFromTheForm() throws Exception {
        Mainbean.DataBean proto = new Mainbean.DataBean();
        proto.setCustomer("李四");
        proto.setShop_name("冻虾");
        proto.setUnit("Kg");
        proto.setPrice("3");
        // Type 2 with a piece weight of 20 and a count of 5. The form then saves directly, and 20
        // × 5 gives the total weight 100.000.
        proto.setSpecification_type(2);
        proto.setSingleton_weight("20");
        proto.setTotal("5");
        RenwuActivity form = open(RenwuActivity.class, new Intent(app, RenwuActivity.class).putExtra("protoBean", proto));
        assertEquals("保存", text(form, R.id.newtask_tv_next));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_oneweight).getVisibility());
        Store.Task t = saved(form, "李四");
        assertEquals(2, t.specification_type);
        assertEquals("5", t.total);
        assertEquals("100.000", t.total_weight);
        assertEquals("20", SpUtils.getString(app, uid + "singleton_weight", ""));
    }

    @Test
    public void anOfflineFixedPackTaskUploadsFromHomeWithItsPieceWeightAfterAChaomaForm() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before upload.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Mainbean.DataBean proto = new Mainbean.DataBean();
        proto.setCustomer("县城超市");
        proto.setShop_name("大米");
        proto.setUnit("Kg");
        proto.setSpecification_type(2);
        proto.setSingleton_weight("25");
        proto.setTotal("4");
        RenwuActivity fixed = open(RenwuActivity.class, new Intent(app, RenwuActivity.class).putExtra("protoBean", proto));
        // Offline, a fixed-pack task goes straight to home and is stored as one local entry.
        click(fixed, R.id.newtask_tv_next);
        next(MainActivity.class);
        assertEquals(1, new JSONArray(SpUtils.getString(app, uid + "dataList", "")).length());
        // The same template as type 1 goes to the mode screen instead.
        proto.setSpecification_type(1);
        RenwuActivity chaoma = open(RenwuActivity.class, new Intent(app, RenwuActivity.class).putExtra("protoBean", proto));
        click(chaoma, R.id.newtask_tv_next);
        next(FiristOneActivity.class);

        shadowOf(cm).setActiveNetworkInfo(online);
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        RecyclerView list = home.findViewById(R.id.recy_view);
        waitFor("the offline row", () -> list.getChildCount() == 1);
        tapRow(list);
        Store.Task t = firstTask();
        // Back online, tapping the offline row uploads type 2 with a piece weight of 25 and a
        // count of 4, so 25 × 4 gives 100.000.
        assertEquals(Arrays.asList(2, "25", "4", "100.000"), Arrays.asList(t.specification_type, t.singleton_weight, t.total, t.total_weight));
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** ShurumaActivity as FiristOneActivity starts it once the membership check passes. */
    private ShurumaActivity entry(String biaoshi, String title) {
        // bool is set, as FiristOneActivity sets it, and title carries the goods name.
        return open(ShurumaActivity.class, new Intent(app, ShurumaActivity.class)
                .putExtra("biaoshi", biaoshi).putExtra("title", title).putExtra("bool", true));
    }

    private static Intent next(Class<?> type) {
        // Takes the next started intent and checks which screen it starts. A test fails here if
        // nothing was started.
        Intent intent = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Saves (the form's 保存 or the entry screen's 结束保存) and returns the task the server got. */
    private Store.Task saved(Activity screen, String customer) {
        // The form saves with newtask_tv_next, and the entry screen saves with newtask_tv_save.
        click(screen, screen instanceof RenwuActivity ? R.id.newtask_tv_next : R.id.newtask_tv_save);
        waitFor("saved", screen::isFinishing);
        synchronized (server.store) {
            for (Store.Task t : server.store.tasks.values()) {
                // Returns the first server task whose customer matches.
                if (t.customer.equals(customer)) return t;
            }
        }
        throw new AssertionError("not on the server: " + customer);
    }

    /** Home opened with the intent the save / pause started: the row's amount (and mark). */
    private String homeRow(String customer, boolean flash) {
        Intent intent = next(MainActivity.class);
        // The default is the opposite of flash, so a missing extra fails the check either way.
        assertEquals(flash, intent.getBooleanExtra("formEndMa", !flash));
        MainActivity home = open(MainActivity.class, intent);
        // A one-slot array carries the row text out of the lambda.
        String[] found = new String[1];
        waitFor("home lists " + customer, () -> {
            RecyclerView list = home.findViewById(R.id.recy_view);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (text(row, R.id.home_customer).equals("客户：" + customer)) {
                    TextView mark = row.findViewById(R.id.home_mark);
                    // The amount, with the mark in brackets added only when the mark is visible.
                    found[0] = text(row, R.id.home_amount)
                            + (mark.getVisibility() == View.VISIBLE ? "[" + mark.getText() + "]" : "");
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void speak(ShurumaActivity s, String heard) {
        click(s, R.id.newtask_tv_action);
        Dialog d = ShadowDialog.getLatestDialog();
        // The first EditText and the first Button, depth first, in the voice dialog.
        EditText field = find(d.getWindow().getDecorView(), EditText.class);
        field.setText(heard);
        find(d.getWindow().getDecorView(), Button.class).performClick();
    }

    private static <V extends View> V find(View v, Class<V> type) {
        // A pre-order search. It returns null when no view in the tree has the type.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A scanner gun: the code's keys, then Enter. */
    private static void gun(EditText field, String code) {
        // The virtual keyboard map turns each character into key events, and a final Enter ends
        // the code, as a scanner gun does.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            field.dispatchKeyEvent(e);
        }
        enter(field);
    }

    private static void enter(EditText field) {
        // Sends Enter as a down event followed by an up event.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private List<SaveSrmBean> drafts() {
        // The draft list, stored as JSON under the user id followed by srmdatelist.
        return JSON.parseArray(SpUtils.getString(app, uid + "srmdatelist", ""), SaveSrmBean.class);
    }

    /** The weights of the grid as shown. */
    private static List<String> cells(ShurumaActivity s) {
        // Lets the grid lay out first. Only the cells that are laid out are read.
        settle(50);
        RecyclerView grid = s.findViewById(R.id.recy_view);
        List<String> weights = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            weights.add(text(grid.getChildAt(i), R.id.newtask_item_weight));
        }
        return weights;
    }

    private static EditText cell(ShurumaActivity s, int i) {
        settle(50);
        // The weight field of the cell at layout position i.
        return ((RecyclerView) s.findViewById(R.id.recy_view)).getChildAt(i).findViewById(R.id.newtask_item_weight);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
