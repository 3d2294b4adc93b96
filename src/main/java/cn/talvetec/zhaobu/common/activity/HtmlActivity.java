/*
 * Opens the address passed in the "link" extra in a WebView with JavaScript on, and finishes when
 * the back button is pressed.
 */
package cn.talvetec.zhaobu.common.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

/**
 * 网页：link
 */
public class HtmlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        findViewById(R.id.nav_left).setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.webView);
        // JavaScript is turned on before loadUrl, so the first page already runs its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
