/*
 * Each test signs in a user, builds home through AccountBase.home() and works through home's
 * account menu. The results are checked on both sides: app screens, toasts and SpUtils prefs, and
 * the records in server.store. Writes to the store are made while holding the store's lock, like
 * the helpers' reads. Verification codes are never guessed: code(mobile) reads what the server
 * logged, and tests wait for it to appear.
 */
package qi.saoma.com.barcodereader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.login.AlterActivity;
import qi.saoma.com.barcodereader.login.BindMobileActivity;
import qi.saoma.com.barcodereader.login.JieShaoActivity;
import qi.saoma.com.barcodereader.login.LoginActivity;
import qi.saoma.com.barcodereader.login.ModifyPhoneActivity;
import qi.saoma.com.barcodereader.login.ShareAdverWebActivity;
import qi.saoma.com.barcodereader.renwu.Bangzhu2Activity;
import qi.saoma.com.barcodereader.renwu.DianShuQiActivity;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;
import customview.ConfirmDialog;
import server.Store;

/** The account menu on home: password, mobile, closing the account, update check; the tally. */
public class AccountTest extends AccountBase {

    /**
     * Without a bound mobile the menu entry only shows a toast and opens nothing. Once a mobile is
     * set, the code flow is checked in order: missing code, wrong code (password unchanged), right
     * code (password stored).
     */
    @Test
    public void passwordIsChangedWithTheLoggedCodeOnlyForABoundMobile() throws Exception {
        signIn("alice");
        MainActivity home = home();
        menu(home, R.id.tv_paixu);
        assertEquals("您未绑定手机号，无法修改密码", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String mobile = "13800000001";
        // The user record is changed under the store's lock, the same lock AccountBase uses for
        // reads.
        synchronized (server.store) {
            user("alice").user_mobile = mobile;
        }
        // The mobile is set both on the server's user and in the app's prefs, so that app and
        // server agree before the entry is tapped again.
        SpUtils.putString(home, "user_mobile", mobile);
        menu(home, R.id.tv_paixu);
        AlterActivity alter = startedNext(AlterActivity.class);
        assertEquals(mobile, text(alter, R.id.account_tv_mobile));
        click(alter, R.id.account_tv_get_code);
        waitFor("the code is logged", () -> code(mobile) != null);
        String code = code(mobile);
        type(alter, R.id.account_et_password, "newpass1");
        type(alter, R.id.account_et_password2, "newpass1");
        click(alter, R.id.account_tv_submit);
        assertEquals("请输入验证码", toast());

        // Picks a code that is certain to differ from the logged one: "111111" if the logged code
        // is "000000", otherwise "000000".
        type(alter, R.id.account_et_code, code.equals("000000") ? "111111" : "000000");
        click(alter, R.id.account_tv_submit);
        waitFor("wrong code refused", () -> "验证码错误".equals(toast()));
        // The refused attempt must leave the server's password unset.
        assertNull(user("alice").password);

        type(alter, R.id.account_et_code, code);
        click(alter, R.id.account_tv_submit);
        // The screen finishing is the sign that the submit succeeded; the stored password is then
        // read from the server.
        waitFor("password stored", () -> alter.isFinishing());
        assertEquals("newpass1", user("alice").password);
    }

    /**
     * A user with no mobile gets a bind dialog on home. Binding updates the server user and the
     * app's prefs. A second home shows no dialog. Changing the mobile then needs codes for both
     * the old and the new number.
     */
    @Test
    public void mobileIsBoundFromTheHomeDialogThenChanged() throws Exception {
        signIn("bob");
        MainActivity home = home();
        Dialog bindDialog = dialogWith(R.id.tv_yes_jd);
        assertNotNull("home asks to bind a mobile", bindDialog);
        bindDialog.findViewById(R.id.tv_yes_jd).performClick();
        BindMobileActivity bind = startedNext(BindMobileActivity.class);
        type(bind, R.id.account_et_mobile, "13800000002");
        click(bind, R.id.account_tv_get_code);
        waitFor("the code is logged", () -> code("13800000002") != null);
        click(bind, R.id.account_tv_submit);
        assertEquals("请输入验证码", toast());
        type(bind, R.id.account_et_code, code("13800000002"));
        click(bind, R.id.account_tv_submit);
        waitFor("bound", () -> bind.isFinishing());
        Store.User bob = user("bob");
        assertEquals("13800000002", bob.user_mobile);
        assertEquals("13800000002", SpUtils.getString(home, "user_mobile", null));
        // The stored token must still resolve on the server to the same user after binding.
        assertEquals(bob, server.store.userByToken(SpUtils.getString(home, "token", null)));
        // totalMs must hold a millisecond time later than now.
        assertTrue(Long.parseLong(SpUtils.getString(home, "totalMs", "0")) > System.currentTimeMillis());

        // Empties Robolectric's list of shown dialogs, so dialogWith sees only what the second
        // home shows.
        ShadowDialog.reset();
        MainActivity again = home();
        assertNull("no bind dialog once bound", dialogWith(R.id.tv_yes_jd));

        menu(again, R.id.tv_change_phone);
        ModifyPhoneActivity modify = startedNext(ModifyPhoneActivity.class);
        assertEquals("13800000002", text(modify, R.id.alter_phone_old));
        letTapThrough();
        click(modify, R.id.text_huoqu_old);
        waitFor("old mobile's code", () -> code("13800000002") != null);
        type(modify, R.id.alter_phone, "13900000003");
        letTapThrough();
        click(modify, R.id.text_huoqu);
        waitFor("new mobile's code", () -> code("13900000003") != null);
        type(modify, R.id.alter_mesaage_old, code("13800000002"));
        type(modify, R.id.alter_mesaage, code("13900000003"));
        click(modify, R.id.register_ok);
        waitFor("mobile changed", () -> "13900000003".equals(SpUtils.getString(modify, "user_mobile", null)));
        // bob is the record read before the change; this holds only if the server updated that
        // same object.
        assertEquals("13900000003", bob.user_mobile);
    }

    /**
     * The tally screen is opened first, so that closing the account can be shown to finish a
     * screen other than home. The first confirmation leads to a second, and the user survives
     * until that one is confirmed.
     */
    @Test
    public void closingTheAccountTakesTwoConfirmationsAndClosesEveryScreen() throws Exception {
        String token = signIn("carol");
        int id = user("carol").id;
        MainActivity home = home();
        click(home, R.id.tv_dsq);
        DianShuQiActivity other = startedNext(DianShuQiActivity.class);
        menu(home, R.id.tv_cancel_user);
        dialogWith(R.id.tv_content).findViewById(R.id.ok).performClick();
        Dialog second = dialogWith(R.id.tv_content);
        assertEquals("请您再次确定，是否注销该账号", ((TextView) second.findViewById(R.id.tv_content)).getText().toString());
        // After the first confirmation the account must still exist on the server.
        assertNotNull(user("carol"));
        second.findViewById(R.id.ok).performClick();
        // Each poll takes one started intent off the queue, so intents started before
        // LoginActivity are read and skipped.
        waitFor("back to sign-in", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
        // The old token no longer resolves to any user.
        assertNull(server.store.userByToken(token));

        signIn("carol");
        // Signing in with the same name afterwards creates a new record with a different id.
        assertNotEquals("a new user", id, user("carol").id);
    }

    @Test
    public void updateCheckShowsTheDialogForANewerServerVersion() throws Exception {
        // The server reports version 842 while this test runs; the finally block clears the
        // property so later tests don't see it.
        System.setProperty("saoma.server.version", "842");
        try {
            signIn("dan");
            // the start-up check has already told about this version once: it stays silent
            SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "first_notice_update", true);
            MainActivity home = home();
            // With the notice flag set, start-up shows no update dialog, so a dialog appearing
            // later comes from the menu tap.
            assertNull(shown(ConfirmDialog.class));
            menu(home, R.id.tv_update);
            waitFor("update dialog", () -> shown(ConfirmDialog.class) != null);
            // The update hint in the menu popup is shown as well as the dialog.
            View hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.bg_update_hint);
            assertEquals(View.VISIBLE, hint.getVisibility());
        } finally {
            System.clearProperty("saoma.server.version");
        }
    }

    @Test
    public void introAndShareCampaignShowTheServersPages() throws Exception {
        signIn("fred");
        MainActivity home = home();
        menu(home, R.id.tv_intro);
        JieShaoActivity intro = startedNext(JieShaoActivity.class);
        // The intro page is loaded from IMGURL.
        assertEquals(MyContants.IMGURL + "/intro.html",
                shadowOf((WebView) intro.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The share entry is on home itself, not in the menu, so it is tapped directly.
        click(home, R.id.rl_gc);
        ShareAdverWebActivity share = startedNext(ShareAdverWebActivity.class);
        assertEquals("推荐给好友", text(share, R.id.title_zhong));
        assertEquals(MyContants.IMGURL + "/intro.html?share_id=1",
                shadowOf((WebView) share.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Three taps show "3", reset shows "0", and counting resumes from there.
     */
    @Test
    public void tallyCountsTapsUntilReset() throws Exception {
        signIn("eve");
        MainActivity home = home();
        click(home, R.id.tv_dsq);
        DianShuQiActivity tally = startedNext(DianShuQiActivity.class);
        for (int i = 0; i < 3; i++) {
            click(tally, R.id.account_tv_count);
        }
        assertEquals("3", text(tally, R.id.account_tv_count));
        click(tally, R.id.account_tv_reset);
        assertEquals("0", text(tally, R.id.account_tv_count));
        click(tally, R.id.account_tv_count);
        assertEquals("1", text(tally, R.id.account_tv_count));
    }

    @Test
    public void agreementsOpenTheirPagesAndLogOutReturnsToSignIn() throws Exception {
        signIn("erin");
        MainActivity home = home();
        menu(home, R.id.tv_yinsi);
        Bangzhu2Activity page = startedNext(Bangzhu2Activity.class);
        assertEquals("隐私政策", text(page, R.id.title_zhong));
        assertEquals(MyContants.IMGURL + "/privacyAgreement.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        menu(home, R.id.tv_xieyi);
        // The agreement entry passes only the file name in the "url" extra; as the privacy page
        // shows, the page joins such names to IMGURL.
        assertEquals("userAgreement.html", startedNext(Bangzhu2Activity.class).getIntent().getStringExtra("url"));

        // Logging out has to finish home and the page opened from it, and clear the signed-in
        // flag.
        menu(home, R.id.tv_tuichu);
        startedNext(LoginActivity.class);
        assertTrue(home.isFinishing() && page.isFinishing());
        assertFalse(SpUtils.getBoolean(home, "bool", true));
    }
}
