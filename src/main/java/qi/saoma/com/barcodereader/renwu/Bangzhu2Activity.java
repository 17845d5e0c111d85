package qi.saoma.com.barcodereader.renwu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.utils.MyContants;

/**
 * Shows a page of the server (privacy policy, user agreement, printing help): extra "title" is
 * the title bar text, extra "url" the bare page name under MyContants.IMGURL.
 */
public class Bangzhu2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bangzhu2);
        ((TextView) findViewById(R.id.title_zhong)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.title_callback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MyContants.IMGURL + "/" + getIntent().getStringExtra("url"));
    }
}
