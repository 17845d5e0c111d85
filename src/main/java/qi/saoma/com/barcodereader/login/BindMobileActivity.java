/*
 * Binds a mobile number to the signed-in WeChat account in two server calls. sendCode asks the
 * server to text a code and, on code "200", starts a countdown on the get-code button. bind posts
 * the mobile and code with the stored union id and token. On "200" it overwrites the stored token,
 * its expiry and the mobile, then closes. Every server reply, failure or parse error ends in a
 * toast, and the screen stays open unless binding succeeds.
 */
package qi.saoma.com.barcodereader.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.BaseBean;
import qi.saoma.com.barcodereader.bean.BindMobileBean;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SendSmsTimerUtils;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * 绑定手机号 (from the bind dialogs on home and on the membership screen): a mobile and its SMS
 * code bind the signed-in WeChat account. On success the server answers a new token; the mobile,
 * the token and its expiry are stored as the sign-in stores them.
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

    private EditText etMobile;
    private EditText etCode;
    /**
     * The get-code button is also where the countdown is shown: it is handed to SendSmsTimerUtils
     * on success.
     */
    private TextView tvGetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ((TextView) findViewById(R.id.title_zhong)).setText("绑定手机号");
        findViewById(R.id.title_callback).setOnClickListener(this);
        etMobile = findViewById(R.id.account_et_mobile);
        etCode = findViewById(R.id.account_et_code);
        tvGetCode = findViewById(R.id.account_tv_get_code);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.account_tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three views given this listener in onCreate reach here; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.account_tv_get_code:
                sendCode();
                break;
            case R.id.account_tv_submit:
                bind();
                break;
        }
    }

    /**
     * The mobile is checked only for being empty, with no format check, before the bind-specific
     * path is passed to the shared static request.
     */
    private void sendCode() {
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort(this, "请输入手机号");
            return;
        }
        // The path is relative to MyContants.BASEURL, so the same static method can serve other
        // code paths.
        sendCode(this, "verifycodes/bind-mobile-store", mobile, tvGetCode);
    }

    /** Asks the server to text a code to mobile; on success the button counts down 60 s. */
    static void sendCode(final Activity activity, String path, String mobile, final TextView button) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("X-Header-Sms", "YOUR_SMS_HEADER_SECRET");
        HttpParams params = new HttpParams();
        params.put("mobile", mobile);
        params.put("version", 841);
        OkGo.<String>post(MyContants.BASEURL + path).tag(activity)
                .headers(headers)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Parse failures, including a body that yields no bean, throw inside this
                        // try and end in the network-error toast.
                        try {
                            BaseBean bean = JSON.parseObject(response.body(), BaseBean.class);
                            // The code is compared as a string, and "200".equals also covers a
                            // missing code, which goes to the else branch.
                            if ("200".equals(bean.getCode())) {
                                // 60000 ms total with a 1000 ms tick gives sixty one-second ticks;
                                // each successful request starts a new timer on the button.
                                new SendSmsTimerUtils(60000, 1000, button).start();
                            } else {
                                ToastUtils.showShort(activity, bean.getMessage());
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(activity, "网络错误,请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Reached for transport or HTTP failures, before any body is parsed.
                        ToastUtils.showShort(activity, "网络错误,请稍后重试");
                    }
                });
    }

    /**
     * Both fields must be non-empty before anything is sent; otherwise a toast names the missing
     * one and nothing is posted.
     */
    private void bind() {
        String mobile = etMobile.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(this, "请输入验证码");
            return;
        }
        HttpParams params = new HttpParams();
        // Union id and token come from preferences with "" as default, so an unsigned user still
        // sends the request, with empty values.
        params.put("wx_unionid", SpUtils.getString(this, "unionid", ""));
        params.put("token", SpUtils.getString(this, "token", ""));
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("version", 841);
        OkGo.<String>post(MyContants.BASEURL + "bind-mobile").tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            BindMobileBean bean = JSON.parseObject(response.body(), BindMobileBean.class);
                            // Only "200" changes stored state; any other code shows the server's
                            // message and keeps the screen open.
                            if ("200".equals(bean.code)) {
                                // ttl is in minutes, kept as the expiry time in ms as the sign-in does.
                                long totalMs = Long.parseLong(bean.ttl) * 60 * 1000 + System.currentTimeMillis();
                                // totalMs is computed before any write, so a null or non-numeric
                                // ttl throws first and leaves preferences untouched. For example,
                                // ttl "120" gives 120*60*1000 = 7200000 ms added to now. A missing
                                // user object also throws here, before the token is stored.
                                SpUtils.putString(BindMobileActivity.this, "user_mobile", bean.user.user_mobile);
                                SpUtils.putString(BindMobileActivity.this, "token", bean.token);
                                // The expiry is stored as a decimal string of epoch milliseconds.
                                SpUtils.putString(BindMobileActivity.this, "totalMs", totalMs + "");
                                ToastUtils.showShort(BindMobileActivity.this, "绑定成功");
                                finish();
                            } else {
                                ToastUtils.showShort(BindMobileActivity.this, bean.message);
                            }
                        } catch (Exception e) {
                            // This catch covers bad JSON, a missing user object and an unparsable
                            // ttl; all show the bind-failed toast.
                            e.printStackTrace();
                            ToastUtils.showShort(BindMobileActivity.this, "绑定失败，请重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Unlike the parse-failure path, this one means the request itself did not
                        // complete.
                        ToastUtils.showShort(BindMobileActivity.this, "网络连接失败");
                    }
                });
    }
}
