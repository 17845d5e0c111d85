/*
 * Checks how tasks leave the home list and come back. Multi-select delete moves server tasks to
 * the recycle bin, where they are restored or deleted for good. Swiping a row deletes it from the
 * store that row came from. Unfinished local rows are refused when picked. Bin searches go back to
 * page 1 once they are cleared or cancelled. Each change is checked on screen, in the server
 * store, and in the stored local lists.
 */
package qi.saoma.com.barcodereader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liaoinstan.springview.widget.SpringView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.RecycleBinActivity;
import qi.saoma.com.barcodereader.SearchActivity;
import server.Store;

/** Deleting from home to the recycle bin, restoring, deleting for good, swipe-delete. */
public class RecycleBinTest extends HomeBase {

    @Test
    public void deletedTasksGoToTheBinWhereOneIsRestoredAndOneDeletedForGood() throws Exception {
        signInAs("dan");
        task("甲", "牛肉", "2024-05-01 08:00:00");
        task("乙", "牛肉", "2024-05-02 08:00:00");
        task("丙", "牛肉", "2024-05-03 08:00:00");
        MainActivity home = home("丙", "乙", "甲");
        // The first click on llt_delete_more enters select mode. The second click, with rows
        // checked, asks for confirmation.
        click(home, R.id.llt_delete_more);
        tap(home, 1);
        tap(home, 2);
        assertTrue(checked(home, 1) && checked(home, 2));
        assertFalse(checked(home, 0));
        click(home, R.id.llt_delete_more);
        assertEquals("确定将选中的2个任务移入回收站吗？", confirm());
        shows(home, "丙");
        assertEquals(View.GONE, home.findViewById(R.id.llt_delete_edit).getVisibility());
        // Moving a task to the bin leaves it on the server with state 1.
        assertEquals(1, serverTask("甲").state);

        click(home, R.id.llRecycleBin);
        // The bin screen is built from the intent the click started.
        RecycleBinActivity bin = open(RecycleBinActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shows(bin, "乙", "甲");
        // tvRestore switches the bin to picking rows to restore, and tvConfirm acts on the rows
        // picked.
        click(bin, R.id.tvRestore);
        tap(bin, 1);
        click(bin, R.id.tvConfirm);
        assertEquals("确定恢复选中的1个任务吗？", confirm());
        shows(bin, "乙");
        shows(home, "丙", "甲");
        // Restoring sets the server state back to 0, and home lists 甲 again.
        assertEquals(0, serverTask("甲").state);
        settle(1000); // the bin reloads twice (its callback and the event): let both answers land

        click(bin, R.id.tvDelete);
        tap(bin, 0);
        click(bin, R.id.tvConfirm);
        confirm();
        waitFor("the bin is empty", () -> bin.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        // Deleting for good removes the task from the server store altogether, not just from the
        // bin.
        assertNull(serverTask("乙"));
        shows(home, "丙", "甲");
    }

    @Test
    public void aSwipedRowIsDeletedFromItsOwnStore() throws Exception {
        signInAs("eve");
        task("服务器", "牛肉", "2024-05-01 08:00:00");
        // A draft with state "1" shows as 已暂停.
        drafts("d1", "草稿", "1");
        offline("o1", "离线一", "o2", "离线二");
        MainActivity home = home("草稿[已暂停]", "离线一[未上传]", "离线二[未上传]", "服务器");

        // Row 1 is the first offline row. Only that entry leaves the offline store, and its
        // sibling o2 stays.
        swipeDelete(home, 1);
        assertEquals("确定删除该未上传的任务吗？删除后无法恢复", confirm());
        shows(home, "草稿[已暂停]", "离线二[未上传]", "服务器");
        assertFalse(stored("dataList").contains("o1"));
        assertTrue(stored("dataList").contains("o2"));

        // Row 0 is now the draft. Deleting it empties the draft list.
        swipeDelete(home, 0);
        confirm();
        shows(home, "离线二[未上传]", "服务器");
        assertEquals("[]", stored("srmdatelist"));

        // After the two removals, row 1 is the server task. It goes to the bin rather than being
        // deleted.
        swipeDelete(home, 1);
        assertEquals("确定将该任务移入回收站吗？", confirm());
        shows(home, "离线二[未上传]");
        assertEquals(1, serverTask("服务器").state);
    }

    @Test
    public void unfinishedRowsAreRefusedWhenPickedAndStayOnSelectAll() throws Exception {
        signInAs("fay");
        task("甲", "牛肉", "2024-05-01 08:00:00");
        drafts("d1", "草稿", "0");
        offline("o1", "离线");
        MainActivity home = home("草稿[未保存]", "离线[未上传]", "甲");

        // text_jianjie enters merge selection, where an unfinished local row cannot be picked.
        click(home, R.id.text_jianjie);
        tap(home, 1);
        assertEquals("该数据未完成，不可合并", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(home, 1));
        click(home, R.id.tv_cancel);

        click(home, R.id.llt_delete_more);
        tap(home, 0);
        assertEquals("该数据未完成，请侧滑删除", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(home, 0));

        ((CheckBox) home.findViewById(R.id.cbb)).setChecked(true);
        click(home, R.id.llt_delete_more);
        assertEquals("确定将全部任务移入回收站吗？\n（未完成的任务请侧滑删除）", confirm());
        shows(home, "草稿[未保存]", "离线[未上传]");
        assertEquals(1, serverTask("甲").state);
        assertTrue(stored("dataList").contains("o1"));
    }

    @Test
    public void aBinSearchPastItsFirstPageStartsAgainFromPageOneWhenClearedOrCancelled() throws Exception {
        signInAs("gus");
        for (int day = 10; day < 22; day++) {
            task("客户" + day, "牛肉", "2024-05-" + day + " 08:00:00");
        }
        // Thirteen tasks in all. 别人 is the newest, so it heads page 1 of the bin.
        task("别人", "牛肉", "2024-05-30 08:00:00");
        // The server store is shared with the server's threads, so it is read and changed under
        // its own lock, as everywhere in these tests.
        synchronized (server.store) {
            // State 1 puts every task in the bin.
            for (Store.Task t : server.store.tasks.values()) t.state = 1;
        }
        RecycleBinActivity bin = open(RecycleBinActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecycleBinActivity.class));
        waitFor("first page", () -> rows(bin).size() == 10);
        SpringView spring = bin.findViewById(R.id.spring_view);

        searchPastPageOne(bin, spring);
        SearchActivity search = search(bin);
        click(search, R.id.home_search_reset);
        answer(bin, search);
        waitFor("page 1 after the search is cleared", () -> rows(bin).size() == 10 && rows(bin).get(0).equals("别人"));

        searchPastPageOne(bin, spring);
        click(bin, R.id.img_cancel_search);
        waitFor("page 1 after the search is cancelled", () -> rows(bin).size() == 10 && rows(bin).get(0).equals("别人"));

        // A search answered without a data list empties the list as drawn, too.
        answerAll(200, "{\"code\":\"200\",\"message\":\"success\"}");
        search = search(bin);
        ((TextView) search.findViewById(R.id.home_search_key)).setText("客户");
        click(search, R.id.home_search_go);
        answer(bin, search);
        waitFor("the empty answer", () -> "没有搜索结果".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the answer be drawn before the rows are counted.
        idle();
        assertEquals(0, ((RecyclerView) bin.findViewById(R.id.recy_view)).getChildCount());
    }

    /** Slides the row open as far as it goes, as a swipe does, and taps the delete it reveals. */
    private static void swipeDelete(MainActivity home, int position) {
        HorizontalScrollView swipe = (HorizontalScrollView) row(home, position);
        View delete = swipe.findViewById(R.id.home_delete);
        // Scrolls past any possible end. The view stops at its largest offset, and the assertion
        // checks that this offset equals the width of the delete button.
        swipe.scrollTo(10000, 0);
        assertEquals("the row fills the list, the delete sits just past it", delete.getWidth(), swipe.getScrollX());
        delete.performClick();
    }
}
