/*
 * A WebView that turns JavaScript on in its inflation constructor, so pages shown through a layout
 * can run scripts.
 */
package com.fenrero.sdk.view.tsyWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * SDK 的 H5 与支付页 WebView，开启 JavaScript
 */
public class TsyWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public TsyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
