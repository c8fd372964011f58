/*
 * Shows the page from the "chpIntroduceUrl" extra in a full-screen WebView. Unlike
 * WebviewActivity, it sets no WebViewClient.
 */
package com.ralvivia.modules.study.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralvivia.base.BaseActivity;

/* 关于家长代付：网页显示extra "chpIntroduceUrl" */
public class AboutParentsPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("chpIntroduceUrl"));
    }
}
