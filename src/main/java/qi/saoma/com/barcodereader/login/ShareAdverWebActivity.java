package qi.saoma.com.barcodereader.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.UMShareActivity;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * The share campaign: shows the campaign page (extras "url", "title", "share_id" from home) and
 * shares it to a WeChat chat. Without a campaign (no url) there is nothing to show.
 */
public class ShareAdverWebActivity extends UMShareActivity implements View.OnClickListener {

    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_adver_web);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        String shareId = getIntent().getStringExtra("share_id");
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort(this, "暂无分享活动");
            finish();
            return;
        }
        // The campaign id goes with the shared link, so a visit can be counted for it.
        if (!TextUtils.isEmpty(shareId)) {
            url = url + (url.contains("?") ? "&" : "?") + "share_id=" + shareId;
        }
        ((TextView) findViewById(R.id.title_zhong)).setText(TextUtils.isEmpty(title) ? "分享有礼" : title);
        findViewById(R.id.title_callback).setOnClickListener(this);
        findViewById(R.id.account_tv_share).setOnClickListener(this);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.account_tv_share:
                shareWebUrl(url, TextUtils.isEmpty(title) ? "分享有礼" : title, "称重记码更轻松", false);
                break;
        }
    }
}
