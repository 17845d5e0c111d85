/*
 * Checks membership end to end against the shared server store. It covers the cards in
 * MemberCenterActivity and every way to pay, each of which leaves the user unpaid until test code
 * marks them paid in the store. It covers the membership gates on the home list and on the
 * task-type screen, and the advert banner and dialog. Payment results reach the app by polling, by
 * a WeChat response delivered to WXPayEntryActivity, or by a toast, and the tests wait for each of
 * these. Helpers read shown dialogs and started intents from Robolectric's shadows.
 */
package qi.saoma.com.barcodereader.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import qi.saoma.com.barcodereader.AppTestBase;
import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.login.AdvertWebActivity;
import qi.saoma.com.barcodereader.login.BindMobileActivity;
import qi.saoma.com.barcodereader.login.FiristOneActivity;
import qi.saoma.com.barcodereader.renwu.MemberCenterActivity;
import qi.saoma.com.barcodereader.renwu.ShurumaActivity;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.widget.AdDialog;
import qi.saoma.com.barcodereader.wxapi.WXPayEntryActivity;
import server.Store;

/** Membership: the cards and unpaid orders, the gates on home and the task-type screen, adverts. */
public class MemberTest extends AppTestBase {

    /**
     * Four ways to pay are tried in turn, and each one adds to the store's order list. The counts
     * 1 and 2 and the index 2 below depend on that order.
     */
    @Test
    public void cardsAreListedAndEveryWayToPayEndsUnpaid() throws Exception {
        String token = signIn("mia");
        // The controller is kept so that the screen can be destroyed at the end, once its polling
        // is no longer needed.
        ActivityController<MemberCenterActivity> c = Robolectric.buildActivity(MemberCenterActivity.class).setup();
        MemberCenterActivity m = c.get();
        // The third card's price showing means every card has arrived.
        waitFor("cards", () -> "¥168".equals(text(m, R.id.tv_money_3)));
        assertEquals("1个月", text(m, R.id.tv_month_1));
        assertEquals("¥18", text(m, R.id.tv_money_1));
        assertEquals("3个月", text(m, R.id.tv_month_2));
        assertEquals("会员未开通", text(m, R.id.tv_expire));

        // A WeChat user without a mobile binds one first: no order.
        m.findViewById(R.id.btn_pay).performClick();
        waitFor("bind dialog", () -> dialogWith(R.id.tv_canel_jd) != null);
        dialogWith(R.id.tv_canel_jd).findViewById(R.id.tv_yes_jd).performClick();
        assertEquals(BindMobileActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No order was made while the mobile number was missing. Setting a number lets the next
        // pay go through.
        synchronized (server.store) {
            assertTrue(server.store.orders.isEmpty());
            server.store.userByToken(token).user_mobile = "13800000001";
        }

        // WeChat in the app (the preselected way): WeChat answers "cancelled" to WXPayEntryActivity.
        m.findViewById(R.id.btn_pay).performClick();
        waitFor("WeChat order", () -> orders() == 1);
        PayResp resp = new PayResp();
        // errCode -2 gives the 支付取消 toast, and the entry screen finishes.
        resp.errCode = -2;
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(resp)).setup().get();
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // Alipay in the app: the PayTask stand-in answers 4000.
        m.findViewById(R.id.ll_pay_2).performClick();
        m.findViewById(R.id.btn_pay).performClick();
        // The second order exists even though Alipay reported failure, so the order is created
        // before paying.
        waitFor("Alipay failed", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()) && orders() == 2);

        // WeChat by scanning, with the third card: the code dialog shows; polling never sees a payment.
        m.findViewById(R.id.ll_3).performClick();
        m.findViewById(R.id.ll_pay_3).performClick();
        m.findViewById(R.id.btn_pay).performClick();
        waitFor("code dialog", () -> dialogWith(R.id.iv_qr_code) != null);
        synchronized (server.store) {
            // The third order records card 3, pay type 1 and pay mode 1, while the Alipay order
            // before it records pay type 2.
            Store.Order o = server.store.orders.get(2);
            assertEquals("3", o.vip_id);
            assertEquals("1", o.pay_type);
            assertEquals("1", o.pay_mode);
            assertEquals("2", server.store.orders.get(1).pay_type);
        }
        // 3.5 seconds of polling without a payment leave the code dialog open and the user unpaid.
        settle(3500);
        assertNotNull(dialogWith(R.id.iv_qr_code));
        assertEquals("会员未开通", text(m, R.id.tv_expire));
        dialogWith(R.id.iv_qr_code).findViewById(R.id.iv_qr_close).performClick();
        assertNull(dialogWith(R.id.iv_qr_code));

        // Paid by scanning (made a member by test code): the polling, signed in, sees it.
        m.findViewById(R.id.btn_pay).performClick();
        waitFor("code dialog", () -> dialogWith(R.id.iv_qr_code) != null);
        setPaid(token);
        // Once the store says paid, the polling closes the dialog, shows the expiry toast and
        // updates the expiry line.
        waitFor("paid", () -> dialogWith(R.id.iv_qr_code) == null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("购买成功，您的会员到期日为2099.12.31 23:59"));
        assertEquals("会员2099.12.31 23:59 到期", text(m, R.id.tv_expire));
        // Destroying the screen ends it before the next test.
        c.pause().stop().destroy();
    }

    @Test
    public void homeGateAsksAnUnpaidUserToBuyAndLetsAPaidUserIn() throws Exception {
        String token = signIn("ned");
        String uid = SpUtils.getString(RuntimeEnvironment.getApplication(), "user_id", "");
        // The draft list key is the user id followed by srmdatelist. The draft has state 1.
        SpUtils.putString(RuntimeEnvironment.getApplication(), uid + "srmdatelist",
                "[{\"title\":\"苹果\",\"customer\":\"张三\",\"state\":1,\"total\":2,\"total_weight\":\"3.000\",\"m_id\":\"d1\"}]");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recy_view);
        // An unpaid user sees 请购买会员 in place of 我的会员.
        waitFor("draft row and label", () -> list.getChildCount() > 0 && "请购买会员".equals(text(home, R.id.text_vip)));

        tapRow(list);
        waitFor("membership dialog", () -> dialogWith(R.id.ok) != null);
        // The dialog's ok button leads to MemberCenterActivity.
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        assertEquals(MemberCenterActivity.class.getName(), nextStarted().getComponent().getClassName());

        setPaid(token);
        tapRow(list);
        // Once paid, tapping the draft opens it for entry at position 0, and the label becomes
        // 我的会员.
        waitFor("draft reopened", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = nextStarted();
        assertEquals(ShurumaActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("position", -1));
        assertEquals("我的会员", text(home, R.id.text_vip));
    }

    @Test
    public void taskTypeGateAsksAnUnpaidUserToBuyAndLetsAPaidUserIn() throws Exception {
        String token = signIn("ola");
        FiristOneActivity first = typeScreen();
        first.findViewById(R.id.text_shoudong).performClick();
        assertNotNull(dialogWith(R.id.ok));
        dialogWith(R.id.ok).findViewById(R.id.ok).performClick();
        assertEquals(MemberCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // For an unpaid user, the dialog's no button goes to home instead and closes the type
        // screen.
        first.findViewById(R.id.text_saoma).performClick();
        dialogWith(R.id.no).findViewById(R.id.no).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(first.isFinishing());

        setPaid(token);
        FiristOneActivity paid = typeScreen();
        waitFor("expiry", () -> "软件到期时间：2099-12-31".equals(text(paid, R.id.tv_vip_exprid)));
        // A paid user sees the expiry line and no tv_vip prompt.
        assertEquals(View.GONE, paid.findViewById(R.id.tv_vip).getVisibility());
        paid.findViewById(R.id.text_saoma).performClick();
        Intent open = nextStarted();
        assertEquals(ShurumaActivity.class.getName(), open.getComponent().getClassName());
        // The scan choice opens entry with biaoshi sm.
        assertEquals("sm", open.getStringExtra("biaoshi"));
    }

    @Test
    public void bannerOpensItsPageAndCountsTheClick() throws Exception {
        signIn("pia");
        FiristOneActivity first = typeScreen();
        waitFor("banner", () -> first.findViewById(R.id.fl_advert).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.iv_advert).performClick();
        Intent page = nextStarted();
        assertEquals(AdvertWebActivity.class.getName(), page.getComponent().getClassName());
        waitFor("click reported", () -> {
            synchronized (server.store) {
                // The click is counted against advert 1, exactly once.
                return Integer.valueOf(1).equals(server.store.advertClicks.get(1));
            }
        });
        AdvertWebActivity web = Robolectric.buildActivity(AdvertWebActivity.class, page).setup().get();
        assertEquals("软件介绍", text(web, R.id.title_zhong));
        // The page shown is the url the banner passed in its intent.
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(page.getStringExtra("url").endsWith("/intro.html"));
        web.findViewById(R.id.title_callback).performClick();
        assertTrue(web.isFinishing());
        // Back closes the page without starting any other screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A banner answer without its data leaves the screen up.
        answerAll(200, "{\"code\":\"200\",\"message\":\"success\"}");
        FiristOneActivity bare = Robolectric.buildActivity(FiristOneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FiristOneActivity.class).putExtra("bool", true)).setup().get();
        settle(500);
        assertFalse(bare.isFinishing());
    }

    @Test
    public void homeShowsTheAdvertAtFirstStartThenAfterMoreReturnsThanTheInterval() throws Exception {
        signIn("quin");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // One AdDialog right after the first start.
        waitFor("advert at first start", () -> adDialogs() == 1);
        // Each return of the app to the front posts AdReflushEvent. The server's interval is 3:
        // returns 1 to 3 only count, the 4th shows the advert again.
        for (int i = 1; i <= 4; i++) {
            controller.pause().stop().restart().resume();
            int count = i;
            // On the first three returns AD_INDEX counts 1, 2, 3 and no new dialog opens. On the
            // fourth it goes back to 0 and a second AdDialog opens.
            waitFor("return " + i, () -> adDialogs() == (count < 4 ? 1 : 2)
                    && SpUtils.getInt(home, "AD_INDEX", -1) == (count < 4 ? count : 0));
            // Waiting a little more before the count makes sure no late dialog turns up.
            settle(300);
            assertEquals(i < 4 ? 1 : 2, adDialogs());
        }
        Dialog ad = ShadowDialog.getLatestDialog();
        ad.findViewById(R.id.iv_ad_image).performClick();
        Intent page = nextStarted();
        assertEquals(AdvertWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/intro.html"));
        // Tapping the ad's image opens its page and closes the dialog.
        assertFalse(ad.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** The task-type screen as sign-in opens it, once the server's pay mode has arrived. */
    private static FiristOneActivity typeScreen() {
        // Clears the stored pay mode so that the wait below sees the server's value arrive, not a
        // value left over from before.
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "is_pay", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiristOneActivity.class).putExtra("bool", true);
        FiristOneActivity first = Robolectric.buildActivity(FiristOneActivity.class, intent).setup().get();
        waitFor("pay mode", () -> SpUtils.getInt(first, "is_pay", 0) == 1);
        // Lets the rest of the screen's answers land after the pay mode.
        settle(500);
        return first;
    }

    /** What WeChat sends back to the app's pay entry after a payment (the SDK's own message form). */
    private static Intent fromWeChat(PayResp resp) {
        // Addresses the message to this app's WXPayEntryActivity and carries the response as a
        // bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=wx_placeholder_appid";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The SDK starts the entry screen. The test takes that intent from the started-activity
        // queue so it can build the screen itself.
        return nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /**
     * Marks the token's user as a member with a far-off expiry, under the store's lock.
     */
    private void setPaid(String token) {
        synchronized (server.store) {
            Store.User u = server.store.userByToken(token);
            u.is_vip = 1;
            u.vip_time = "2099-12-31 23:59:59";
        }
    }

    private int orders() {
        synchronized (server.store) {
            return server.store.orders.size();
        }
    }

    /**
     * Takes the next started intent off the queue, so each call sees a new one. It fails the test
     * if no screen was started.
     */
    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    /**
     * Counts the shown dialogs that are AdDialogs, whether or not they are still showing.
     */
    private static int adDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof AdDialog ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the first showing dialog that contains the given view, or null. The isShowing check
     * skips dialogs that were shown earlier and then closed.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
