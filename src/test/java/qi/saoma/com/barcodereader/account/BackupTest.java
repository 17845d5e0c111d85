/*
 * Tests e-mail backup through BackupActivity and home's backup notice. Tasks are seeded on the
 * server with AccountBase.post. A backup is written as an .xls file into the folder named by the
 * saoma.outbox system property and read back with jxl. Separate tests check the form's refusals of
 * bad addresses and dates, and that the home notice stops once the user has a backup record.
 * Dialogs are found with shown(CommonDialog.class), and their texts are collected with rows().
 */
package qi.saoma.com.barcodereader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.renwu.BackupActivity;
import qi.saoma.com.barcodereader.widget.CommonDialog;

/** Backup by e-mail from home's menu, the records tab, the form's checks, the home notice. */
public class BackupTest extends AccountBase {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts back from now, months first and then days, and formats with time of day. daysAgo(1,
     * 0) falls inside the three-month range; daysAgo(4, 0) falls outside it.
     */
    private static String daysAgo(int months, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.getTime());
    }

    /** All texts of the visible rows of the record list. */
    private static String rows(View v) {
        // A TextView gives its text as one line and a ViewGroup joins its children's results in
        // order; any other view gives an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(rows(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void threeMonthBackupIsMailedAsXlsAndListedWithoutRefresh() throws Exception {
        File outbox = tmp.newFolder("outbox");
        // Backups are written as files into this folder; the property is cleared in finally so
        // later tests are not affected.
        System.setProperty("saoma.outbox", outbox.getPath());
        try {
            String token = signIn("gus");
            // One task a month old is inside the range and one four months old is outside it, so
            // the sheet shows whether the date range was applied.
            post("user/new-task-add", token, "shop_name", "带鱼", "customer", "老王", "content", "1.5,2.5",
                    "created_at", daysAgo(1, 0), "version", "841");
            post("user/new-task-add", token, "shop_name", "黄鱼", "customer", "老李", "content", "3",
                    "created_at", daysAgo(4, 0), "version", "841");
            MainActivity home = home();
            menu(home, R.id.tv_bak);
            BackupActivity backup = startedNext(BackupActivity.class);
            View list = backup.findViewById(R.id.recy_view);
            // Lets the empty record list load before its placeholder text is read.
            settle(500);
            assertTrue(rows(list).contains("暂无备份记录"));
            type(backup, R.id.et_email, "gus@example.com");
            click(backup, R.id.tv_confirm);
            // Tapping confirm only opens a CommonDialog; its confirm button is what sends the
            // backup.
            shown(CommonDialog.class).findViewById(R.id.tv_dialog_confirm).performClick();
            waitFor("success dialog", () -> shown(CommonDialog.class) != null
                    && rows(shown(CommonDialog.class).getWindow().getDecorView()).contains("已备份成功"));
            waitFor("record listed", () -> {
                // Each poll measures and lays out the list at 1080×1920, so the rows it currently
                // holds are built into views that rows() can read without the screen being
                // refreshed.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return rows(list).contains("gus@example.com");
            });

            // The file name starts with the address and ends in .xls, and exactly one file must
            // match.
            File[] mails = outbox.listFiles((d, n) -> n.startsWith("gus@example.com") && n.endsWith(".xls"));
            assertEquals(1, mails.length);
            Sheet sheet = Workbook.getWorkbook(mails[0]).getSheet(0);
            // A header row plus the one-month-old task; the four-month-old task is left out.
            assertEquals("header and the task in range", 2, sheet.getRows());
            // Column 1 of the first data row holds the shop name.
            assertEquals("带鱼", sheet.getCell(1, 1).getContents());
        } finally {
            System.clearProperty("saoma.outbox");
        }
    }

    /** Picks a date in the picker the date field opens. */
    private static void pick(BackupActivity a, int field, Calendar c) {
        // Tapping the field opens a DatePickerDialog, which is taken as the latest dialog. The
        // date is set and confirmed, and the main thread is idled so the field shows the chosen
        // date before the next check.
        click(a, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formRefusesBadMailAndDates() throws Exception {
        signIn("hal");
        BackupActivity a = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // An empty address is refused first, then an address whose domain has no dot.
        type(a, R.id.et_email, "");
        click(a, R.id.tv_confirm);
        assertEquals("请输入邮箱", toast());
        type(a, R.id.et_email, "hal@example");
        click(a, R.id.tv_confirm);
        assertEquals("请检查邮箱格式", toast());

        type(a, R.id.et_email, "hal@example.com");
        // A start date of tomorrow, with the end date left as the screen set it, must be refused
        // as later than the end.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pick(a, R.id.tv_start, tomorrow);
        click(a, R.id.tv_confirm);
        assertEquals("开始日期不能晚于结束日期", toast());

        // Three months and one day back is one day past the allowed range.
        Calendar tooEarly = Calendar.getInstance();
        tooEarly.add(Calendar.MONTH, -3);
        tooEarly.add(Calendar.DAY_OF_MONTH, -1);
        pick(a, R.id.tv_start, tooEarly);
        click(a, R.id.tv_confirm);
        assertEquals("一次最多可以备份三个月内的数据，请重新选择日期", toast());
        // None of the refusals reaches the confirm dialog.
        assertNull("nothing to confirm", shown(CommonDialog.class));
    }

    @Test
    public void homeNoticeOpensBackupUntilTheUserHasOne() throws Exception {
        // A new user has no backup, so home shows the notice, and its confirm button opens the
        // backup screen.
        String token = signIn("ida");
        home();
        Dialog notice = shown(CommonDialog.class);
        assertNotNull(notice);
        assertTrue(rows(notice.getWindow().getDecorView()).contains("数据备份提醒"));
        assertTrue(rows(notice.getWindow().getDecorView()).contains("您还没有备份过数据"));
        notice.findViewById(R.id.tv_dialog_confirm).performClick();
        assertNotNull(startedNext(BackupActivity.class));

        // Records a backup straight on the server, with the token in both the query string and the
        // header.
        post("user/bak-mail?token=" + token, token, "email", "ida@example.com", "begin_time", "2024-1-1",
                "end_time", "2024-2-1", "version", "841");
        // Clears the earlier notice from the list of shown dialogs, so the null check below refers
        // only to the new home.
        ShadowDialog.reset();
        home();
        assertNull(shown(CommonDialog.class));
    }
}
