/*
 * Base activity for screens that sign in through WeChat. loginByWeiXin asks the Umeng SDK for the
 * user's WeChat profile, umAuthListener stores the returned name and ids in SpUtils, and
 * requestLoginWeChat posts them to the server's tokens endpoint. A 200 reply saves the token, its
 * expiry and the user fields, then opens MainActivity or FiristOneActivity. onCreate and onDestroy
 * pair the registration of a MyReceiver for system-dialog-close broadcasts, and onRestart counts
 * restarts so it can send the user back to SplashActivity at a set interval.
 */
package qi.saoma.com.barcodereader.base;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.bean.Loginbean;
import qi.saoma.com.barcodereader.login.FiristOneActivity;
import qi.saoma.com.barcodereader.login.SplashActivity;
import qi.saoma.com.barcodereader.receiver.MyReceiver;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

public class UMLoginActivity extends BaseActivity {

    /**
     * Filled from the auth result in onComplete and read by requestLoginWeChat, so they hold
     * values only after a successful authorization.
     */
    private String username, userhead, uid, openId;
    /**
     * Set by loginByWeiXin and used as the Context for most SpUtils writes in the login reply, so
     * loginByWeiXin must run before that reply arrives.
     */
    private Activity mContext;

    /**
     * Static, so one value is shared by every instance of every subclass; each onCreate resets it
     * to false.
     */
    protected static boolean isEvent;

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            // Map.get returns null for any of these keys the profile map lacks, and that null is
            // what gets stored.
            username = data.get("name");
            userhead = data.get("iconurl");
            uid = data.get("uid");
            openId = data.get("openid");
            SpUtils.putString(UMLoginActivity.this, "UID", uid);
            SpUtils.putString(UMLoginActivity.this, "wx_name", username);
            SpUtils.putString(UMLoginActivity.this, "unionid", uid);
            // Chains straight into the server login, so every successful WeChat authorization
            // posts to the tokens endpoint.
            requestLoginWeChat();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(MyApplication.getApplication(), "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(MyApplication.getApplication(), "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    private MyReceiver receiver;
    /**
     * Counts restarts of this instance only; it starts again at 0 for each new activity.
     */
    private int interval = 0;

    /**
     * Threshold read once in onCreate from the SpUtils key "interval", 0 when that key is unset.
     */
    private int serverinterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isEvent = false;

        serverinterval = SpUtils.getInt(this, "interval", 0);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, filter);
    }

    protected void loginByWeiXin(Activity activity) {
        mContext = activity;
        // The result arrives later at umAuthListener, carried through the onActivityResult
        // forwarding below.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the Umeng SDK, which is how it learns the outcome of the
        // WeChat screens it starts.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Umeng SDK state tied to this activity.
        UMShareAPI.get(this).release();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reset followed by increment gives a cycle. With serverinterval 3, restarts count 1, 2, 3
        // (splash opens), 4, then 4 > 3 resets to 0 and the next becomes 1, so the splash opens on
        // the 3rd, 7th and 11th restarts. With serverinterval 0 the count never equals 0, so the
        // splash never opens.
        if (interval > serverinterval) {
            interval = 0;
        }
        interval = interval + 1;
        if (interval == serverinterval) {//进入启动页
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("data", "clickhomekey");
            startActivity(intent);
        }
    }


    private void requestLoginWeChat() {//wx_name 微信昵称  wx_openid 个人openid   wx_unionid 开发者平台id  网络请求wexin登录
        HttpParams params = new HttpParams();
        params.put("wx_name", username);
        params.put("wx_unionid", uid);
        params.put("wx_openid", openId);
        params.put("type", 1);
        params.put("version", 841);
        // tag(this) labels the request with this activity so that OkGo can cancel it by tag.
        OkGo.<String>post(MyContants.BASEURL + "tokens").params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Loginbean loginbean = JSON.parseObject(body, Loginbean.class);
                // Putting the constant first avoids a NullPointerException when the reply has no
                // code.
                if ("200".equals(loginbean.getCode())) {//判断成功跳转到主页面，token保存
                    SpUtils.putBoolean(UMLoginActivity.this, "bool", true);
                    Loginbean.DataBean data = loginbean.getData();
                    String token = data.getToken();
                    SpUtils.putString(mContext, "token", token);
                    long ttl = data.getTtl();
                    // ttl is a long, so the product does not overflow int. ttl counts minutes: ttl
                    // 120 gives now + 7,200,000 ms, stored below as a string under totalMs.
                    long totalMs = ttl * 60 * 1000 + System.currentTimeMillis();
                    SpUtils.putString(mContext, "user_mobile", data.getUser().getUser_mobile());
                    SpUtils.putInt(mContext, "is_vip", data.getIs_vip());
                    SpUtils.putString(mContext, "vip_time", data.getVip_time());
                    SpUtils.putString(mContext, "totalMs", totalMs + "");
                    SpUtils.putString(mContext, "user_name", data.getUser().getUser_name());
                    SpUtils.putString(mContext, "user_id", data.getUser().getId() + "");
                    SpUtils.putBoolean(mContext, "WX", true);
                    // user_level is stored under "is_lock" and read back right away. 0, or a
                    // missing value, opens MainActivity; any other value opens FiristOneActivity
                    // with "bool" true.
                    SpUtils.putInt(mContext, "is_lock", data.getUser().getUser_level());
                    SpUtils.putBoolean(UMLoginActivity.this, "bool", true);
                    if (SpUtils.getInt(mContext, "is_lock", 0) == 0) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, FiristOneActivity.class);
                        intent.putExtra("bool", true);
                        startActivity(intent);
                    }
                } else {
                    // Any other code shows the server's message and leaves the user on this
                    // screen.
                    ToastUtils.showShort(UMLoginActivity.this, loginbean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Covers request failures rather than server rejections, which are handled in
                // onSuccess.
                ToastUtils.showShort(UMLoginActivity.this, "微信登录失败");
            }
        });
    }
}
