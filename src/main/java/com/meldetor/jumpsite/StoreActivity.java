/*
 * Shows a store web page in a full-screen WebView, loading the address passed in the "storeUrl"
 * extra of the intent that started this activity.
 */
package com.meldetor.jumpsite;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The store: the page named by the "storeUrl" extra.
 */
public class StoreActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Setting a WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("storeUrl"));
    }
}
