/*
 * Shows a web page from the url intent extra in a WebView with JavaScript enabled. The title bar
 * first shows the optional title extra, then the title the page reports. Links open in the same
 * WebView, and back steps through its history before leaving the screen. onDestroy clears and
 * destroys the WebView, and a missing url extra finishes the screen immediately.
 */
package com.jalvilio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lizhiweike.R;

/**
 * 简单的WebView
 */
public class WebActivity extends BaseTitleActivity {

    WebView webView;
    String url;
    String title;

    /**
     * 初始化WebView
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.activity_webview_webview);
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the title extra shown by initToolbar whenever a page reports its own
                // title.
                setTitleText(title);
            }
        };
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        };
        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    private void initToolbar() {
        setRightViewVisible(false);
        setTitleText(title);
    }

    /**
     * Clears history and cache, blanks the page and destroys the view. Setting the field to null
     * afterwards makes a repeat call do nothing.
     */
    public void destroyWebView() {
        if (null != webView) {
            try {
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_webview);
        if (!getIntent().hasExtra("url")) {
            finish();
        } else {
            url = getIntent().getExtras().getString("url");
            // Falls back to an empty title when the extra is absent.
            title = getIntent().getExtras().getString("title", "");
            initToolbar();
            initWebView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
