/*
 * Full-screen WebView that loads the "url" extra. The plain WebViewClient keeps followed links
 * inside this view.
 */
package com.ralvivia.modules;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvivia.base.BaseActivity;

/* 网页：打开extra "url" */
public class WebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
