/*
 * Hosts a web payment page for one order number. launch opens this screen for a result. onCreate
 * posts the signed order number to the payment URL, adding the saved token and app id. The inner
 * WebViewClient watches each navigation, and once one reaches the result path it sets isPaySuccess
 * from the query. onBackPressed then returns that flag to the caller as the isSuccess extra under
 * result code 217.
 */
package com.fenrero.sdk.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import core.util.CoreLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * qq支付
 */
public class TencentPayHtmlActivity extends BaseActivity {

    private TsyWebView webview;
    public static int TECENT_PAY_REQUEST_CODE = 216;
    public static int TECENT_PAY_RESULT_CODE = 217;
    private boolean isPaySuccess;


    /**
     * The context must be an Activity, because the result comes back to it through
     * startActivityForResult with request code 216; any other Context makes the cast fail.
     */
    public static void launch(@NonNull Context context, @NonNull String bizno) {
        Intent intent = new Intent(context, TencentPayHtmlActivity.class);
        intent.putExtra("bizno", bizno);
        ((Activity) context).startActivityForResult(intent, TECENT_PAY_REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTitle(TSYResourceUtil.getLayoutId(this, "tsy_sdk_layout_webview"));
        webview = (TsyWebView) findViewById(TSYResourceUtil.getId(this, "webview"));
        String bizno = getIntent().getStringExtra("bizno");
        Map<String, String> map = new HashMap<>();
        map.put("bizno", bizno);
        webview.setWebViewClient(new MyWebViewClient());
        try {
            // Only bizno is signed. The token and app id travel in the query string, while bizno
            // and its signature form the POST body, encoded with the platform default charset.
            String params = "bizno=" + bizno + "&signature=" + TRequest.getSignature(map);
            webview.postUrl(URLConstants.URL_TENCENT_PAY + "token=" + URLEncoder.encode(TRequest.getParamsValueByKey(Constants.TOKEN), "utf-8") + "&appid=" + TSYSDK.getAppId(TencentPayHtmlActivity.this), params.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isSuccess", isPaySuccess);
        // The back key and both payment outcomes all end here, so a user who leaves early reports
        // isSuccess false.
        setResult(TECENT_PAY_RESULT_CODE, intent);
        finish();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            CoreLog.d("url-------------", url);
            // Example: a result URL carrying pay_result=0 reports success, and any other result
            // URL reports failure. Every URL is loaded in this view and true is returned, so the
            // system never opens it elsewhere.
            if (url.contains("pay/tenpay/result")) {
                if (url.contains("pay_result=0")) {
                    isPaySuccess = true;
                    onBackPressed();
                } else {
                    isPaySuccess = false;
                    onBackPressed();
                }
            }
            return true;
        }

    }
}
