/*
 * Checks the code sheet in two modes. A task stored on the server is shown from the server's
 * codeList page and can be shared, saved as an image and printed. An offline task handed over in
 * the intent is shown from the bundled page, and sharing and printing are refused until it is
 * uploaded. Each test makes its task, opens the sheet with sheet(), lets the screen's requests be
 * answered, then works the share-icon menu. Printing needs a connection first, and the text sent
 * to the printer is read back and matched field by field.
 */
package qi.saoma.com.barcodereader.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.DetailBean;
import qi.saoma.com.barcodereader.renwu.Bangzhu2Activity;
import qi.saoma.com.barcodereader.renwu.LookmadanActivity;
import qi.saoma.com.barcodereader.renwu.RenwudetailActivity;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;
import server.Store;

/** The code sheet: the server page or the bundled one, upload of an offline task, printing. */
public class CodeSheetTest extends SheetBase {

    /** The code sheet as the task detail opens it: the back arrow at the left of the title bar, the share icon at the right. */
    private LookmadanActivity sheet(int shopeid, String type, DetailBean.DataBean offline) {
        // The goods, customer and total price are fixed, so printed and shared text can be checked
        // against 牛肉 and 老王.
        Intent intent = new Intent(app, LookmadanActivity.class).putExtra("shopeid", shopeid).putExtra("type", type)
                .putExtra("shopname", "牛肉").putExtra("customerName", "老王").putExtra("total_price", "75.00");
        // Only an offline sheet carries its data, opened with shopeid -1.
        if (offline != null) {
            intent.putExtra("data", offline);
        }
        LookmadanActivity sheet = open(LookmadanActivity.class, intent);
        View share = sheet.findViewById(R.id.title_imgright);
        // The back arrow sits flush with the left edge, and the share icon flush with the right
        // edge of its parent.
        assertEquals(0, sheet.findViewById(R.id.title_callback).getLeft());
        assertEquals(((View) share.getParent()).getWidth(), share.getRight());
        return sheet;
    }

    @Test
    public void aStoredChaomaSheetShowsTheServerPageAndPrintsItsWeightsInRowsOfFive() throws Exception {
        // Type "1" is chaoma, with seven weights summing to 92.25; unit weight, count and price,
        // which the dingzhuang test sets to 2.5, 10 and 3, are empty or zero here.
        int id = task("老王", "牛肉", "1", "10.5,11,12.25,13,14,15.5,16", "", "", "0");
        LookmadanActivity sheet = sheet(id, "抄码", null);
        WebView web = sheet.findViewById(R.id.web_view);
        // The stored sheet loads the server page with the task id passed through b64 in the query.
        assertEquals(MyContants.IMGURL + "/codeList.html?id=" + b64(id), shadowOf(web).getLastLoadedUrl());
        answered();

        // Printing needs a connection first, and connect succeeds here.
        connect(sheet, R.id.title_imgright, true);
        menu(sheet, R.id.title_imgright, R.id.tv_print);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要打印对应码单吗？", text(ask.getWindow().getDecorView(), R.id.hint_Count));
        ask.findViewById(R.id.tv_yes).performClick();
        String out = printed();
        // ESC @ at the start is the ESC/POS printer reset, followed by the header fields in order:
        // type, batch number, goods and customer.
        assertTrue(out, out.startsWith("\u001b@规格:抄码\n厂号/批号:N1\n商品名称:牛肉\n客户名称:老王\n"));
        // Seven weights fill a row of five and a second row of two, each weight padded to eight
        // characters.
        assertTrue(out, out.contains("总件数:7件, 总重量:92.250公斤\n序号\t 1 \t 2 \t 3 \t 4 \t 5 \n"
                + "  1\t 10.5    11      12.25   13      14       2\t 15.5    16      \n\n"));
        sheet.findViewById(R.id.title_callback).performClick();
        assertTrue(sheet.isFinishing());

        // A detail answer without its data leaves the sheet up.
        answerAll(200, "{\"code\":\"200\",\"message\":\"success\"}");
        LookmadanActivity bare = sheet(id, "抄码", null);
        answered();
        assertFalse(bare.isFinishing());
    }

    @Test
    @Config(shadows = SizedWebView.class)
    public void aStoredSheetIsSharedAsAWebPageAndOnceLoadedSavedAsAPngThatIsSharedAsAnImage() throws Exception {
        // a WeChat client is installed: the SDK checks its signature, then hands requests to it
        Field key = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // A private static field, read by reflection with a null receiver.
        key.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) key.get(null))};
        // Installing this package under com.tencent.mm is what lets the share requests below start
        // the client's entry activity.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        int id = task("老王", "牛肉", "1", "10.5,11", "", "", "0");
        LookmadanActivity sheet = sheet(id, "抄码", null);
        answered();

        menu(sheet, R.id.title_imgright, R.id.tv_fx);
        Intent sent = shadowOf(sheet).getNextStartedActivity();
        // The share goes out as an intent to the client's entry activity, carrying the same page
        // URL the sheet loaded.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        assertEquals(MyContants.IMGURL + "/codeList.html?id=" + b64(id), sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The title is the customer followed by the type in brackets.
        assertEquals("老王(抄码)", sent.getStringExtra("_wxobject_title"));

        WebView web = sheet.findViewById(R.id.web_view);
        menu(sheet, R.id.title_imgright, R.id.tv_save_img);
        // Saving before the page has finished loading is refused with a toast.
        assertEquals("加载未完成，请稍后尝试", ShadowToast.getTextOfLatestToast());
        // Finishes the load by hand through the page client, with the URL it last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        menu(sheet, R.id.title_imgright, R.id.tv_save_img);
        File[] saved = sheet.getExternalFilesDir("images").listFiles();
        // Exactly one file is written to the app's images folder.
        assertEquals(1, saved.length);
        // the title bar on top of the page (which has no height here: nothing renders it)
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        View title = sheet.findViewById(R.id.title_layout);
        assertEquals(Arrays.asList(title.getWidth(), title.getHeight()), Arrays.asList(png.getWidth(), png.getHeight()));
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(ask, "已截屏保存至本地相册，您是否要将图片分享给微信好友？"));
        // Confirming shares the saved image.
        find(ask, "确定").performClick();
        sent = shadowOf(sheet).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        byte[] image = sent.getByteArrayExtra("_wximageobject_imageData");
        // Only the height is compared: the shared bytes decode to an image as tall as the saved
        // one.
        assertEquals(png.getHeight(), BitmapFactory.decodeByteArray(image, 0, image.length).getHeight());
    }

    @Test
    public void aDingzhuangSheetPrintsItsFormulaAndAFailedConnectionOffersThePrintHelp() throws Exception {
        // Type "2" is dingzhuang: no weight list, unit weight 2.5, count 10 and price 3.
        int id = task("老王", "牛肉", "2", "", "2.5", "10", "3");
        LookmadanActivity sheet = sheet(id, "定装", null);
        answered();

        // the printer was unpaired after it was picked: the connection fails and help is offered
        connect(sheet, R.id.title_imgright, false);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("打印机连接失败,请查看帮助", text(failed.getWindow().getDecorView(), R.id.hint_Count));
        // The failure dialog's yes button opens the help screen.
        failed.findViewById(R.id.tv_yes).performClick();
        Bangzhu2Activity help = startedNext(Bangzhu2Activity.class);
        assertEquals("使用帮助", text(help.getWindow().getDecorView(), R.id.title_zhong));
        assertEquals(MyContants.IMGURL + "/PrintHelp.html", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Pairing the printer's address lets the next connect succeed.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER)));
        connect(sheet, R.id.title_imgright, true);
        menu(sheet, R.id.title_imgright, R.id.tv_print);
        Dialog ask = ShadowDialog.getLatestDialog();
        // This sheet asks about the task detail, where the chaoma sheet asked about the code
        // sheet.
        assertEquals("您确定要打印任务详情吗？", text(ask.getWindow().getDecorView(), R.id.hint_Count));
        ask.findViewById(R.id.tv_yes).performClick();
        String out = printed();
        assertTrue(out, out.contains("规格:定装\n厂号/批号:N1\n商品名称:牛肉\n客户名称:老王\n"));
        // 10 * 2.5 = 25.000 kg, and at 3.00 a kg the total is 75.00.
        assertTrue(out, out.contains("总件数:10件, 单件重量:2.5公斤\n总重量:10件*2.5公斤=25.000公斤\n单价:3.00元/公斤，合计:75.00元"));
    }

    @Test
    public void anOfflineSheetIsRenderedRefusesShareAndPrintAndIsUploadedAsAStoredTask() throws Exception {
        // Two pending offline tasks saved under the user id; uploading m1 must leave only m2.
        SpUtils.putString(app, uid + "dataList", "[{\"m_id\":\"m1\",\"customer\":\"老李\"},{\"m_id\":\"m2\",\"customer\":\"老张\"}]");
        // the offline task as the detail screen hands it over
        DetailBean.DataBean data = com.alibaba.fastjson.JSON.parseObject("{company:'',number:'N9',shop_name:'羊肉',"
                + "customer:'老李',unit:'公斤',price:'0.00',total:'3',total_weight:'36.500',remark:'',specification_type:'1',"
                + "created_at:'2024-05-01 10:00:00',list:['12','12.5','12'],mid:'m1'}", DetailBean.DataBean.class);
        LookmadanActivity sheet = sheet(-1, "抄码", data);
        WebView web = sheet.findViewById(R.id.web_view);
        // With no server page, the bundled asset is loaded.
        assertEquals("file:///android_asset/codeList.html", shadowOf(web).getLastLoadedUrl());
        // Reaching 100% progress makes the screen push its data into the page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:renderData({") && js.endsWith("})"));
        // Strips javascript:renderData( and the closing bracket to parse the argument.
        JSONObject shown = new JSONObject(js.substring("javascript:renderData(".length(), js.length() - 1)).getJSONObject("data");
        assertEquals("老李", shown.getString("customer"));
        // The weights arrive as content, in their order, duplicates kept.
        assertEquals("[\"12\",\"12.5\",\"12\"]", shown.getJSONArray("content").toString());

        menu(sheet, R.id.title_imgright, R.id.tv_fx);
        assertEquals("您的数据没有保存至网络，请您先上传数据！", ShadowToast.getTextOfLatestToast());
        // Cleared so the next check sees the print toast and not the share one.
        ShadowToast.reset();
        menu(sheet, R.id.title_imgright, R.id.tv_print);
        assertEquals("您的数据没有保存至网络，请您先上传数据！", ShadowToast.getTextOfLatestToast());
        // The refused print does not go on to the device list.
        assertNull(shadowOf(sheet).getNextStartedActivityForResult());

        menu(sheet, R.id.title_imgright, R.id.tv_scsj);
        // Idling the main looper for a second lets the upload send its request before answered().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        answered();
        // The server now holds a task built from the offline fields.
        Store.Task stored = firstTask();
        assertEquals(Arrays.asList("老李", "羊肉", "N9", "2024-05-01 10:00:00", "36.500"),
                Arrays.asList(stored.customer, stored.shop_name, stored.number, stored.created_at, stored.total_weight));
        assertEquals(Arrays.asList("12", "12.5", "12"), stored.content);
        // The uploaded m1 is removed from the pending list, and m2 stays.
        assertEquals("[{\"m_id\":\"m2\",\"customer\":\"老张\"}]", SpUtils.getString(app, uid + "dataList", ""));
        Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // The detail screen is told by broadcast, carrying the new stored id.
        assertEquals(RenwudetailActivity.DATA_SX, told.getAction());
        assertEquals(stored.id, told.getIntExtra("shopeid", 0));
        // After the upload the menu hides its upload item.
        assertEquals(View.GONE, shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_scsj).getVisibility());

        // stored now: printing goes on to the device list
        menu(sheet, R.id.title_imgright, R.id.tv_print);
        assertEquals("qi.saoma.com.barcodereader.renwu.BlueToosListActivity",
                shadowOf(sheet).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
