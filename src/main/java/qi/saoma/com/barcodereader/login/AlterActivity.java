/*
 * Lets a user change the password with a code sent to the bound mobile. onCreate reads the stored
 * mobile and shows it; the get-code button passes that mobile and the button itself to
 * BindMobileActivity.sendCode with the password-change endpoint. submit checks the form locally,
 * then posts mobile, code and password with the stored token. Only a reply whose code is "200"
 * closes the screen; every other outcome shows a toast and leaves the form as it was.
 */
package qi.saoma.com.barcodereader.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.BaseBean;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * 修改密码: a code is sent to the bound mobile ("user_mobile"; home opens this screen only when
 * one is stored), then the new password is entered twice. The server checks the code.
 */
public class AlterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvGetCode;
    private EditText etCode;
    private EditText etPassword;
    private EditText etPassword2;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter);
        ((TextView) findViewById(R.id.title_zhong)).setText("修改密码");
        findViewById(R.id.title_callback).setOnClickListener(this);
        // Falls back to an empty string when nothing is stored, and that same empty value is then
        // used both for the code request and in the submit parameters.
        mobile = SpUtils.getString(this, "user_mobile", "");
        ((TextView) findViewById(R.id.account_tv_mobile)).setText(mobile);
        etCode = findViewById(R.id.account_et_code);
        etPassword = findViewById(R.id.account_et_password);
        etPassword2 = findViewById(R.id.account_et_password2);
        tvGetCode = findViewById(R.id.account_tv_get_code);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.account_tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.account_tv_get_code:
                // The code request itself lives in BindMobileActivity, so any change to how codes
                // are sent is made there.
                BindMobileActivity.sendCode(this, "verifycodes/alter-password-store", mobile, tvGetCode);
                break;
            case R.id.account_tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String code = etCode.getText().toString().trim();
        // Both password fields are trimmed, so " abc " and "abc" count as the same password and
        // are sent as "abc".
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(this, "请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "请输入新密码");
            return;
        }
        // The rules run in the order code, password, match, so only the first failing one is
        // reported; the match is an exact, case-sensitive equals.
        if (!password.equals(etPassword2.getText().toString().trim())) {
            ToastUtils.showShort(this, "两次输入的密码不一致");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put("version", 841);
        // A missing token is concatenated as the text "null"; tagging the request with this screen
        // lets OkGo cancel it by tag.
        OkGo.<String>post(MyContants.BASEURL + "user/alter-password?token=" + SpUtils.getString(this, "token", null))
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // A body that fails to parse, or parses to null, throws inside this
                            // try and ends in the catch toast instead of crashing.
                            BaseBean bean = JSON.parseObject(response.body(), BaseBean.class);
                            if ("200".equals(bean.getCode())) {
                                ToastUtils.showShort(AlterActivity.this, "密码修改成功");
                                finish();
                            } else {
                                ToastUtils.showShort(AlterActivity.this, bean.getMessage());
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(AlterActivity.this, "修改失败，请重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Covers transport failures; nothing clears the form, so the user can
                        // resubmit as is.
                        ToastUtils.showShort(AlterActivity.this, "网络连接失败");
                    }
                });
    }
}
