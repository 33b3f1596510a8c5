/*
 * Shows one web page below the app bar, taking both the bar title and the address from the
 * launching intent. The bar has no right-hand action.
 */
package com.example.dxmarketaide.mode;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.example.dxmarketaide.R;
import com.example.dxmarketaide.custom.BaseRecedeActivity;

/**
 * Help page: the title and the page address come as the extras "title" and "urlAddress".
 */
public class WeChatWebViewActivity extends BaseRecedeActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected String getAppBarTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String getAppBarRight() {
        return null;
    }

    @Override
    protected View.OnClickListener getClickBarRight() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewViewById(true);
        WebView webView = findViewById(R.id.wv_web);
        // The address is loaded once, in onCreate. A missing urlAddress extra passes null to
        // loadUrl.
        webView.loadUrl(getIntent().getStringExtra("urlAddress"));
    }
}
