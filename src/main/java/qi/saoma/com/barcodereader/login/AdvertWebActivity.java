package qi.saoma.com.barcodereader.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;

/**
 * An advert's page: extras "url" (the page), "title" (the title bar) and "back". The task-type
 * screen passes back = "first" and lies beneath, so leaving just closes this screen; opened with
 * nothing beneath it and no "back", leaving goes to home.
 */
public class AdvertWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private String back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_activity_advert_web);
        back = getIntent().getStringExtra("back");
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.title_zhong)).setText(TextUtils.isEmpty(title) ? "详情" : title);
        findViewById(R.id.title_callback).setOnClickListener(this);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links inside the advert open here, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_callback) {
            leave();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            leave();
        }
    }

    private void leave() {
        if (!"first".equals(back) && isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
