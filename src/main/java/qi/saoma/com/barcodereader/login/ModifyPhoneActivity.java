/*
 * Lets a signed-in user move the account to a new phone number by proving both the old and the new
 * number with SMS codes. The old number is read from SpUtils under "user_mobile" and shown in
 * alter_phone_old. Each of the two code buttons goes through huoqu. For the new number, huoqu
 * first asks the server whether the number is available (checkIsBind) and only then requests a
 * code (gomessage). The confirm button runs submit, which checks the typed fields and hands off to
 * network, which sends both numbers and both codes; every request is asynchronous through OkGo and
 * reports failures with toasts.
 */
package qi.saoma.com.barcodereader.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.BaseBean;
import qi.saoma.com.barcodereader.utils.ClickFilter;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SendSmsTimerUtils;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {


    private EditText alter_phone;
    private EditText alter_phone_old;
    private EditText alter_mesaage;
    private EditText alter_mesaage_old;
    private TextView text_huoqu;
    private TextView text_huoqu_old;
    private TextView register_ok;
    private TextView title_zhong;
    private ImageView title_callback;
    /**
     * New number last used for a code request; huoqu sets it before its empty check, so it can
     * hold an empty string, and checkIsBind and gomessage(false) read it.
     */
    private String mPhone;
    /**
     * Number read from SpUtils in initView; sent as the target of old-number codes and as
     * oldMobile on submit.
     */
    private String mOldPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initView();
    }

    private void initView() {
        title_callback = findViewById(R.id.title_callback);
        title_zhong = findViewById(R.id.title_zhong);
        View title_imgright = findViewById(R.id.title_imgright);
        title_imgright.setVisibility(View.GONE);
        title_zhong.setText("更换手机");
        alter_phone = findViewById(R.id.alter_phone);
        alter_phone_old = findViewById(R.id.alter_phone_old);
        alter_mesaage = findViewById(R.id.alter_mesaage);
        alter_mesaage_old = findViewById(R.id.alter_mesaage_old);
        text_huoqu = findViewById(R.id.text_huoqu);
        text_huoqu_old = findViewById(R.id.text_huoqu_old);
        register_ok = findViewById(R.id.register_ok);
        title_callback.setOnClickListener(this);
        register_ok.setOnClickListener(this);
        text_huoqu.setOnClickListener(this);
        text_huoqu_old.setOnClickListener(this);
        // Read once here; the success path of network writes the new number under the same key but
        // does not refresh this field, and the activity finishes shortly after.
        mOldPhone = SpUtils.getString("user_mobile", null);
        alter_phone_old.setText(mOldPhone);
    }

    /**
     * Checks the old code, then the new number, then the new code, stopping at the first empty one
     * with a toast; network runs only when all three are non-empty.
     */
    private void submit() {
        // validate
        String oldMesaage = alter_mesaage_old.getText().toString().trim();
        if (TextUtils.isEmpty(oldMesaage)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String sj = alter_phone.getText().toString().trim();
        if (TextUtils.isEmpty(sj)) {
            Toast.makeText(this, " 请输入新手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String mesaage = alter_mesaage.getText().toString().trim();
        if (TextUtils.isEmpty(mesaage)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        network();

    }

    /**
     * Posts both numbers and both codes to user/relieve-mobile. mobile is captured in a final
     * local so the callback stores exactly the value that was sent, even if the field is edited
     * while the request is in flight.
     */
    private void network() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("version", 841);
        final String mobile = alter_phone.getText().toString().trim();
        httpParams.put("mobile", mobile);
        httpParams.put("code", alter_mesaage.getText().toString().trim());
        httpParams.put("oldMobile", mOldPhone);
        httpParams.put("oldCode", alter_mesaage_old.getText().toString().trim());

        OkGo.<String>post(MyContants.BASEURL + "user/relieve-mobile")
                .tag(this)
                .params(httpParams)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        BaseBean baseBean = JSON.parseObject(body, BaseBean.class);
                        // Success is the code string "200"; any other code shows the server's
                        // message and leaves the activity open.
                        if ("200".equals(baseBean.getCode())) {
                            ToastUtils.showCenterToast(ModifyPhoneActivity.this, "修改成功,下次登录请使用新手机号登录", 2000);
                            // Saves the number this request sent, which the server has just accepted.
                            SpUtils.putString(ModifyPhoneActivity.this, "user_mobile", mobile);
                            // Closes the screen after 2000 ms, the same length given to the toast
                            // above; the no-argument Handler posts to the looper of the thread
                            // running this callback.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);

                        } else {
                            ToastUtils.showShort(ModifyPhoneActivity.this, baseBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showLong(ModifyPhoneActivity.this, "网络连接失败");
                    }


                });


    }


    @Override
    public void onClick(View v) {

        // For both code buttons, huoqu runs only when ClickFilter.isFastClick returns true for the
        // tap; false selects the new number, true the old one.
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.register_ok:
                submit();
                break;
            case R.id.text_huoqu:
                if (ClickFilter.isFastClick()) {
                    huoqu(false);
                }

                break;
            case R.id.text_huoqu_old:
                if (ClickFilter.isFastClick()) {
                    huoqu(true);
                }
                break;
        }
    }

    /**
     * For the old number there is no availability check and a code goes straight to mOldPhone. For
     * the new number, an empty field stops with a toast; otherwise checkIsBind decides whether a
     * code is sent.
     */
    private void huoqu(boolean isOld) {
        if (isOld) {
            gomessage(isOld);
        } else {
            String sj = alter_phone.getText().toString().trim();
            // The number the code request sends; an empty one is refused just below.
            mPhone = sj;
            if (TextUtils.isEmpty(sj)) {
                Toast.makeText(ModifyPhoneActivity.this, " 请输入新手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            checkIsBind();
        }
    }

    /**
     * Requests an SMS code for mOldPhone or mPhone depending on isOld, with a fixed X-Header-Sms
     * header. On code "200" a SendSmsTimerUtils is built with 60000 and 1000 and the button that
     * was tapped, for example text_huoqu_old when isOld is true, and started, so the two buttons
     * get separate timers.
     */
    private void gomessage(final boolean isOld) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("X-Header-Sms", "YOUR_SMS_HEADER_SECRET");
        HttpParams httpParams = new HttpParams();
        httpParams.put("mobile", isOld?mOldPhone:mPhone);
        httpParams.put("version", 841);
        OkGo.<String>post(MyContants.BASEURL + "verifycodes/relieve-bing-store").tag(this)
                .headers(httpHeaders)
                .params(httpParams)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            JSONObject obj = new JSONObject(body);
                            // JSONObject.getString throws JSONException when a key is missing, and
                            // the constructor above throws it when the body is not JSON; both land
                            // in the catch below with a retry toast.
                            String code = obj.getString("code");
                            String message = obj.getString("message");
                            if ("200".equals(code)) {
                                SendSmsTimerUtils sendSmsTimerUtils = new SendSmsTimerUtils(60000, 1000, isOld ? text_huoqu_old : text_huoqu);
                                sendSmsTimerUtils.start();
                            } else {
                                ToastUtils.showShort(ModifyPhoneActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showLong(ModifyPhoneActivity.this, "网络错误,请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showLong(ModifyPhoneActivity.this, "网络错误，请稍后重试");
                    }
                });
    }


    /**
     * Asks is_available_mobile about mPhone with type "1". Only a "200" reply goes on to
     * gomessage(false), so a refused number never gets a code and the server's message is shown
     * instead.
     */
    private void checkIsBind() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("type", "1");
        httpParams.put("mobile", mPhone);
        httpParams.put("version", 841);
        OkGo.<String>post(MyContants.BASEURL + "is_available_mobile").params(httpParams)
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseBean baseBean = JSON.parseObject(body, BaseBean.class);
                if ("200".equals(baseBean.getCode())) {
                    gomessage(false);
                } else {
                    ToastUtils.showLong(ModifyPhoneActivity.this, baseBean.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure here ends the flow, and no code is requested.
                ToastUtils.showLong(ModifyPhoneActivity.this, "网络连接失败");
            }
        });

    }

}
