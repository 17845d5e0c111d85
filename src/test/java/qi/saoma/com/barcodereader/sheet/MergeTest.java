/*
 * Runs merging end to end against the test server. Tasks are created with task(), home() loads
 * them all and switches the list into merge mode, and tap() toggles one row and reads the count
 * badge. The first test follows a merge from home to the bill page, then from the bill's
 * JavaScript bridge to one task's sheet. The second checks each refusal: an unfinished draft,
 * another customer, fewer than two, more than fifty. The third prints the bill after a failed
 * load, with and without the per-task sheets, once connect() has paired the printer.
 */
package qi.saoma.com.barcodereader.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.liaoinstan.springview.widget.SpringView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.renwu.LookmadanActivity;
import qi.saoma.com.barcodereader.renwu.MergeOrderActivity;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;

/** Merging tasks into one bill: the choice on home, the merged page, printing the bill. */
public class MergeTest extends SheetBase {

    /**
     * Loads every row before switching to merge mode. The first page must hold min(rows, 11)
     * items, so for 53 rows it waits for 11 and then loads more pages until 53 are shown.
     */
    private MainActivity home(int rows) {
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        RecyclerView list = home.findViewById(R.id.recy_view);
        SpringView spring = home.findViewById(R.id.spring_view);
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == Math.min(rows, 11));
        // Each load-more must grow the list within waitFor, so a page that adds nothing fails the
        // test rather than looping.
        while (list.getAdapter().getItemCount() < rows) {
            int had = list.getAdapter().getItemCount();
            spring.callLoadmore();
            waitFor("next page", () -> list.getAdapter().getItemCount() > had);
        }
        // tap() relies on merge mode, so this click comes only after all rows are in the adapter.
        home.findViewById(R.id.text_jianjie).performClick();
        return home;
    }

    /** Taps a row in merge mode (half a second after the last tap, as the tap filter wants); answers the count shown. */
    private String tap(MainActivity home, int position) {
        // Moves the clock on half a second so the tap filter takes this tap, even right after the
        // previous one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recy_view);
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.aaaaaaaaa).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text(home.getWindow().getDecorView(), R.id.tvCombinationCount);
    }

    @Test
    public void twoTasksOfOneCustomerMergedFromHomeShowTheBillAndATaskTappedInItOpensItsSheet() throws Exception {
        // Worked sums: beef is spec 1 with weights 10 and 12.5, which is 2 pieces and 22.5 kg at
        // 20, or 450. Lamb is 4 pieces of 2.5 kg, which is 10 kg at 30, or 300. Together that is 6
        // pieces, 32.5 kg and 750.00.
        int beef = task("老王", "牛肉", "1", "10,12.5", "", "", "20");
        int lamb = task("老王", "羊肉", "2", "", "2.5", "4", "30");
        task("老李", "鱼", "1", "5", "", "", "0");
        MainActivity home = home(3);
        // The newest task is listed first, so row 0 is the fish. Lamb and beef then reach the URL
        // in tap order.
        tap(home, 1);
        assertEquals("(2)", tap(home, 2));
        home.findViewById(R.id.tv_next).performClick();
        MergeOrderActivity bill = startedNext(MergeOrderActivity.class);
        assertEquals("6件", bill.getIntent().getStringExtra("count"));
        String date = bill.getIntent().getStringExtra("date");
        WebView web = bill.findViewById(R.id.web_view);
        // Ids and date are Base64 without line breaks, and type=1 marks the merged bill.
        String url = MyContants.IMGURL + "/newMergeTask.html?id=" + b64(lamb + "," + beef) + "&date=" + b64(date) + "&type=1";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String page = get(url);
        assertTrue(page, page.contains("牛肉") && page.contains("羊肉") && page.contains("<th>6</th><th>32.500公斤</th><th></th><th>750.00</th>"));

        ((MergeOrderActivity.Manager) shadowOf(web).getJavascriptInterface("H5Manager")).lookDetials(beef);
        // Waits for the request lookDetials sends, so the sheet screen has been started before it
        // is read.
        answered();
        LookmadanActivity sheet = startedNext(LookmadanActivity.class);
        assertEquals("牛肉", sheet.getIntent().getStringExtra("shopname"));
        assertEquals(MyContants.IMGURL + "/codeList.html?id=" + b64(beef),
                shadowOf((WebView) sheet.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void homeMergesTwoToFiftyFinishedTasksOfOneCustomerOnly() throws Exception {
        // Fifty-one tasks of one customer, one more than the merge allows.
        for (int i = 0; i < 51; i++) {
            task("老王", "牛肉" + i, "1", "10", "", "", "0");
        }
        task("老李", "鱼", "1", "5", "", "", "0");
        // A saved draft whose entry the home list shows in row 0. The asserts show that tapping it
        // only toasts that it is unfinished.
        SpUtils.putString(app, uid + "srmdatelist", "[{\"m_id\":\"d1\",\"customer\":\"老王\",\"title\":\"草稿\",\"total\":1,\"state\":1}]");
        MainActivity home = home(53);

        assertEquals("(0)", tap(home, 0));
        assertEquals("该数据未完成，不可合并", ShadowToast.getTextOfLatestToast());
        // Row 1 is the fish of 老李, and row 2 the first beef of 老王. Once one is chosen, the other
        // customer is refused.
        assertEquals("(1)", tap(home, 1));
        assertEquals("(1)", tap(home, 2));
        assertEquals("不是同一客户，不能合并", ShadowToast.getTextOfLatestToast());
        // Tapping a chosen row again takes it out of the choice.
        assertEquals("(0)", tap(home, 1));
        assertEquals("(1)", tap(home, 2));
        home.findViewById(R.id.tv_next).performClick();
        assertEquals("无法合并，至少2个任务才能合并", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Rows 3 to 51 add 49 more beef tasks to row 2, reaching 50. Row 52, the fifty-first beef,
        // is then refused and the count stays at 50.
        for (int i = 3; i < 52; i++) {
            tap(home, i);
        }
        assertEquals("(50)", tap(home, 52));
        assertEquals("最多只可合并50个任务", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.tv_next).performClick();
        MergeOrderActivity bill = startedNext(MergeOrderActivity.class);
        assertEquals(50, bill.getIntent().getStringExtra("id").split(",").length);
        assertEquals("50件", bill.getIntent().getStringExtra("count"));
    }

    @Test
    public void theBillPrintsBothTasksAndTheSumsAndWithTheBoxTickedEachTasksSheet() throws Exception {
        int beef = task("老王", "牛肉", "1", "10,12.5", "", "", "20");
        int lamb = task("老王", "羊肉", "2", "", "2.5", "4", "30");
        // The id list ends with a comma, and the date is fixed, so the page and the print get set
        // input.
        Intent merged = new Intent(app, MergeOrderActivity.class)
                .putExtra("title", "").putExtra("id", beef + "," + lamb + ",").putExtra("date", "2024-05-06 08:00:00")
                .putExtra("customer", "老王").putExtra("goodname", "牛肉").putExtra("count", "6件");

        // The bill's data could not be had: said so, and print is refused. Closed, the screen lets go of
        // the printer service.
        answerAll(500, "{}");
        // Built directly, not through open(), so this test can close it here and check the
        // unbinding.
        ActivityController<MergeOrderActivity> failed = Robolectric.buildActivity(MergeOrderActivity.class, merged).setup();
        answered();
        assertEquals("合并账单加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        menu(failed.get(), R.id.iv_share, R.id.tv_print);
        // No device-picker screen was asked for, so print was refused outright.
        assertNull(shadowOf(failed.get()).getNextStartedActivityForResult());
        failed.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Restores normal server answers for the rest of this test.
        answerNormally();

        MergeOrderActivity bill = open(MergeOrderActivity.class, merged);
        answered();
        // Pairs the printer first, so the prints below go straight to it.
        connect(bill, R.id.iv_share, true);

        menu(bill, R.id.iv_share, R.id.tv_print);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要打印合并任务吗?", text(ask.getWindow().getDecorView(), R.id.title_alert1));
        ask.findViewById(R.id.tv_yes_weg).performClick();
        String plain = printed();
        // Printed text opens with the ESC @ printer reset.
        assertTrue(plain, plain.startsWith("\u001b@\t\t\n客户名称:老王\n---"));
        // Beef: 10 plus 12.5 is 22.500 kg, and 22.5 times 20.00 is 450.00.
        assertTrue(plain, plain.contains("\n1.  商品名称:牛肉\t规格:抄码\n厂号/批号:N1  ,件数:2件\n总重量:22.500公斤\n"
                + "合计:22.500公斤*20.00元/公斤=450.00元\n"));
        // Lamb: 4 pieces times 2.5 kg is 10.000 kg, and 10 times 30.00 is 300.00.
        assertTrue(plain, plain.contains("\n2.  商品名称:羊肉\t规格:定装\n厂号/批号:N1  ,件数:4件\n单件重量:2.5公斤\n"
                + "总重量:4件 * 2.5公斤/件 = 10.000公斤\n合计:10.000公斤*30.00元/公斤=300.00元\n"));
        assertTrue(plain, plain.contains("\n以上货物总计件数:6件\n合计重量:32.500公斤\n以上合计金额:750.00元\n"));
        assertFalse(plain, plain.contains("下面是对应码单"));

        menu(bill, R.id.iv_share, R.id.tv_print);
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.check_box).performClick();
        ask.findViewById(R.id.tv_yes_weg).performClick();
        // printed() holds everything sent so far, so the first print's text is cut off the front.
        String withSheets = printed().substring(plain.length());
        // With the box ticked, the bill is printed again up to its closing thanks, followed by
        // each task's sheet.
        assertTrue(withSheets, withSheets.startsWith(plain.substring(0, plain.indexOf("感谢"))));
        assertTrue(withSheets, withSheets.contains("下面是对应码单-----------------\n1，规格: 抄码\n厂号/批号:N1\n商品名称:牛肉\n"));
        // The weights table lists up to five columns per row, so beef's two weights fill row 1.
        assertTrue(withSheets, withSheets.contains("合计:450.00元\n序号\t 1 \t 2 \t 3 \t 4 \t 5 \n  1\t 10      12.5    \n"));
        assertTrue(withSheets, withSheets.contains("\n2.，规格: 定装\n厂号/批号:N1\n商品名称:羊肉\n客户名称:老王\n"));
        assertTrue(withSheets, withSheets.contains("\n总重量:4件*2.5公斤=10.000公斤\n"));
    }
}
