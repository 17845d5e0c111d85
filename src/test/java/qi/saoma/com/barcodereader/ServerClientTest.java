/*
 * Signs a user in, adds one task through OkGo's asynchronous POST with the bearer token, and waits
 * until the callback has stored the response body. It then reads the task list through
 * RetrofitClient's blocking call and checks the one row the server returns. The token from signIn
 * and the version 841 are passed to both clients, so the list read is for the same user as the
 * write.
 */
package qi.saoma.com.barcodereader;

import static org.junit.Assert.assertEquals;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.RetrofitClient;

/** The app's two clients against the server: a task added through OkGo is listed through Retrofit. */
public class ServerClientTest extends AppTestBase {

    @Test
    public void addedTaskIsListed() throws Exception {
        String token = signIn("小李");
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + token);
        HttpParams params = new HttpParams();
        params.put("shop_name", "带鱼");
        params.put("customer", "张三");
        params.put("unit", "斤");
        params.put("price", "2.5");
        params.put("specification_type", "1");
        // Two weights separated by a comma; the list row below reports them as a count of "2" and
        // a total weight of 10.5 + 20.25 = 30.75.
        params.put("content", "10.5,20.25");
        params.put("version", 841);
        // Stays null until onSuccess runs, so the waitFor condition becomes true only once a body
        // has arrived; the reference carries the value out of the anonymous callback.
        AtomicReference<String> body = new AtomicReference<>();
        OkGo.<String>post(MyContants.BASEURL + "user/new-task-add").headers(headers).params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        body.set(response.body());
                    }
                });
        waitFor("task added", () -> body.get() != null);

        // toBlocking().first() waits for the first value the RxJava observable emits, so no
        // polling is needed on this side.
        Mainbean list = RetrofitClient.getInstance().getCommonApi()
                .getTaskList(token, "", "0", "1", "0", 841, "", "").toBlocking().first();
        assertEquals("200", list.getCode());
        // The user is new from signIn, so the only row is the task added above.
        assertEquals(1, list.getData().size());
        Mainbean.DataBean row = list.getData().get(0);
        assertEquals("带鱼", row.getShop_name());
        assertEquals("2", row.getTotal());
        // The total weight arrives as a string and is parsed before it is compared, with a small
        // tolerance because it is a double.
        assertEquals(30.75, Double.parseDouble(row.getTotal_weight()), 1e-9);
    }
}
