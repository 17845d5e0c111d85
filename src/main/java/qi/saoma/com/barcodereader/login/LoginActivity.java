/*
 * Sign-in screen whose single button starts the WeChat sign-in inherited from UMLoginActivity,
 * passing this activity.
 */
package qi.saoma.com.barcodereader.login;

import android.os.Bundle;
import android.view.View;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.UMLoginActivity;

/**
 * Sign-in screen: one button that signs in with WeChat.
 */
public class LoginActivity extends UMLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByWeiXin(LoginActivity.this);
            }
        });
    }
}
