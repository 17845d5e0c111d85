package qi.saoma.com.barcodereader.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.utils.SpUtils;

/**
 * Launcher: shows the logo, then opens home when a sign-in is stored ("bool"), else the sign-in
 * screen. Opened with data "clickhomekey" after returns from the background, it only shows and
 * closes.
 */
public class SplashActivity extends BaseActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final boolean fromHomeKey = "clickhomekey".equals(getIntent().getStringExtra("data"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!fromHomeKey) {
                    boolean signedIn = SpUtils.getBoolean(SplashActivity.this, "bool", false);
                    startActivity(new Intent(SplashActivity.this, signedIn ? MainActivity.class : LoginActivity.class));
                }
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
