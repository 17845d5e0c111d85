/*
 * Drives the home list in MainActivity under Robolectric against the server store that the tests
 * share. Each test seeds server tasks, local drafts and offline rows, then checks the order and
 * marks of the rows. It then goes on to upload an offline row, search by customer, or page with
 * load more. Before some steps the test changes the server's answers with answerAll, and it
 * returns to them with answerNormally.
 */
package qi.saoma.com.barcodereader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.SearchActivity;
import server.Store;

/** Home's list: local rows before the server page, uploading an offline task, search, load more. */
public class HomeListTest extends HomeBase {

    @Test
    public void localRowsComeFirstAndAnOfflineRowIsUploadedByATap() throws Exception {
        signInAs("ann");
        task("老王", "牛肉", "2024-05-01 08:00:00");
        task("老李", "羊肉", "2024-05-02 08:00:00");
        drafts("d1", "草稿一", "0", "d2", "草稿二", "1");
        offline("o1", "离线一");
        // Drafts come first, then offline rows, then server tasks, newest first. 老李's task is a
        // day later than 老王's, so it comes before it. A draft saved with state "0" is marked 未保存
        // and one with state "1" is marked 已暂停.
        MainActivity home = home("草稿一[未保存]", "草稿二[已暂停]", "离线一[未上传]", "老李", "老王");
        // Row 3 is 老李, after the two drafts and the offline row.
        assertEquals("商品：羊肉    厂号：N1", text(row(home, 3), R.id.home_goods));
        assertEquals("2件    22.000公斤", text(row(home, 3), R.id.home_amount));

        // The HTTP status is 200 but the body carries code "400". That counts as a refusal: the
        // toast reads 上传失败 and o1 stays in the local store.
        answerAll(200, "{\"code\":\"400\",\"message\":\"参数错误\"}");
        tap(home, 2);
        waitFor("the refusal", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored("dataList").contains("o1"));
        answerNormally();
        tap(home, 2);
        // A successful upload keeps the row in place but drops its 未上传 mark, and the local offline
        // store is emptied.
        shows(home, "草稿一[未保存]", "草稿二[已暂停]", "离线一", "老李", "老王");
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", stored("dataList"));
        Store.Task uploaded = serverTask("离线一");
        // The offline weights 12.5 and 13.5 reach the server and add up to 26.000.
        assertEquals(Arrays.asList("12.5", "13.5"), uploaded.content);
        assertEquals("26.000", uploaded.total_weight);
    }

    @Test
    public void aSearchByCustomerNarrowsTheListAndClearingItRestoresTheList() throws Exception {
        signInAs("bea");
        task("张三", "牛肉", "2024-05-01 08:00:00");
        task("李四", "张三牌牛肉", "2024-05-02 08:00:00");
        task("张三丰", "羊肉", "2024-05-03 08:00:00");
        offline("o1", "张三");
        MainActivity home = home("张三[未上传]", "张三丰", "李四", "张三");

        SearchActivity search = search(home);
        ((TextView) search.findViewById(R.id.home_search_key)).setText("张三");
        click(search, R.id.home_type_customer);
        click(search, R.id.home_search_go);
        answer(home, search);
        // Only server rows whose customer contains the key are left. 李四 is dropped even though its
        // goods name contains 张三, because the search is by customer only.
        shows(home, "张三丰", "张三");
        TextView line = home.findViewById(R.id.tv_search_key);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals("以下是客户名称为“张三”的搜索结果", line.getText().toString());

        search = search(home);
        // Reopening search shows the key from the last search.
        assertEquals("张三", text(search.findViewById(android.R.id.content), R.id.home_search_key));
        click(search, R.id.home_search_reset);
        answer(home, search);
        // Reset brings back the local offline row and hides the search line.
        shows(home, "张三[未上传]", "张三丰", "李四", "张三");
        assertEquals(View.GONE, line.getVisibility());
    }

    @Test
    public void loadMoreStepsThePageBackWhenTheNextPageIsEmpty() throws Exception {
        signInAs("cid");
        // Twelve server tasks. The first page shows ten, so the second page holds the two oldest.
        for (int day = 10; day < 22; day++) {
            task("客户" + day, "牛肉", "2024-05-" + day + " 08:00:00");
        }
        MainActivity home = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("first page", () -> rows(home).size() == 10);
        SpringView spring = home.findViewById(R.id.spring_view);
        answerAll(500, "{}");
        // A 500 answer to load more keeps the ten rows and shows the network-failure toast.
        spring.callLoadmore();
        waitFor("the failure", () -> "网络连接失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows(home).size());
        answerNormally();
        spring.callLoadmore();
        waitFor("second page", () -> rows(home).size() == 12);
        spring.callLoadmore();
        // After both pages are in, asking again finds nothing and says so.
        waitFor("end of the list", () -> "数据已全部加载".equals(ShadowToast.getTextOfLatestToast()));

        // 21 tasks: page 3 holds only the oldest. Asked for again, page 3 now answers it.
        for (int day = 1; day < 10; day++) {
            // Nine tasks older than all the others, so 旧1 is the oldest of all.
            task("旧" + day, "牛肉", "2024-04-0" + day + " 08:00:00");
        }
        spring.callLoadmore();
        waitFor("third page", () -> rows(home).size() == 13);
        // Index 12 is the thirteenth row, the one the new third page added.
        assertEquals("旧1", rows(home).get(12));

        // A search loaded past its first page, then cancelled: the whole list from page 1 again.
        searchPastPageOne(home, spring);
        click(home, R.id.img_cancel_search);
        waitFor("page 1 of the list", () -> rows(home).size() == 10);
        // 客户21 is the newest of the first twelve, so it heads page 1.
        assertEquals("客户21", rows(home).get(0));
    }
}
