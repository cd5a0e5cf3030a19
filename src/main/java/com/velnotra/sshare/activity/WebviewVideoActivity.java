/*
 * A full-screen page that shows one web page with its own header: initView hides the action bar
 * and sets up the web view with JavaScript on, and initData, which needs webView to be set
 * already, fills in the title and loads the page. Both the header's back button and the system
 * back act on it, but only system back first steps through the page history.
 */
package com.velnotra.sshare.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velnotra.sshare.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the web page named by the "WEB_URL" extra, under the optional "title" extra.
 */
public class WebviewVideoActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_video;
    }

    @Override
    public void initView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        findViewById(R.id.ll_back_main).setOnClickListener(view -> finish());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        if (StringUtils.isNotBlank(title)) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        webView.loadUrl(getIntent().getStringExtra("WEB_URL"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
