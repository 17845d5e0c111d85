/*
 * Shows the server's introduction page in a JavaScript-enabled WebView. The back key walks back
 * through the pages opened inside it before it closes the screen.
 */
package qi.saoma.com.barcodereader.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.utils.MyContants;

/**
 * 软件介绍: the server's introduction page in a WebView.
 */
public class JieShaoActivity extends BaseActivity {

    /**
     * Kept as a field so onBackPressed can reach its page history.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieshao);
        ((TextView) findViewById(R.id.title_zhong)).setText("软件介绍");
        findViewById(R.id.title_callback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside this screen instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page address is MyContants.IMGURL plus a fixed page name.
        webView.loadUrl(MyContants.IMGURL + "/intro.html");
    }

    @Override
    public void onBackPressed() {
        // Back first undoes navigation inside the WebView; only at the first page does the
        // activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
