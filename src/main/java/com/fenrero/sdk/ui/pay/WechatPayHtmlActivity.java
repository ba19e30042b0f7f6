package com.fenrero.sdk.ui.pay;

import android.content.ActivityNotFoundException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付
 */
public class WechatPayHtmlActivity extends BaseActivity {

    public static int WECHAT_PAY_REQUEST_CODE = 2018;
    public static int WECHAT_PAY_RESULT_CODE = 2019;
    private boolean isPaySuccess;

    /**
     * Requires an Activity context, because the result comes back through startActivityForResult
     * with request code 2018.
     */
    public static void launch(@NonNull Context context, @NonNull String bizno) {
        Intent intent = new Intent(context, WechatPayHtmlActivity.class);
        intent.putExtra("bizno", bizno);
        ((Activity) context).startActivityForResult(intent, WECHAT_PAY_REQUEST_CODE);
    }


    private TsyWebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTitle(TSYResourceUtil.getLayoutId(this, "tsy_sdk_layout_webview"));
        webview = (TsyWebView) findViewById(TSYResourceUtil.getId(this, "webview"));
        String bizno = getIntent().getStringExtra("bizno");
        Map<String, String> map = new HashMap<>();
        map.put("bizno", bizno);
        webview.setWebViewClient(new MyWebViewClient());
        try {
            // The signature covers only bizno. The token and app id go in the query string, while
            // bizno and its signature form the POST body.
            String params = "bizno=" + bizno + "&signature=" + TRequest.getSignature(map);
            webview.postUrl(URLConstants.URL_WECHAT_PAY + "token=" + URLEncoder.encode(TRequest.getParamsValueByKey(Constants.TOKEN), "utf-8") + "&appid=" + TSYSDK.getAppId(WechatPayHtmlActivity.this), params.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.e("WechatPayHtmlActivity", "---onCreate()");

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // isPaySuccess becomes true only on the success path, so the back key, a missing handler
        // app and an unfinished payment all return false.
        intent.putExtra("isSuccess", isPaySuccess);
        setResult(WECHAT_PAY_RESULT_CODE, intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("WechatPayHtmlActivity", "url" + url);
            boolean flag = true;
            // The pay link is sent to the system as ACTION_VIEW, and flag stays true so the
            // WebView does not try to load it. The screen stays open until the success page loads
            // or the user goes back. If no app can handle the link, the user is told and the
            // screen finishes with failure.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    Log.e("WechatPayHtmlActivity", url);
                } catch (ActivityNotFoundException ex) {
                    toast("未安装微信，支付失败！");
                    onBackPressed();
                }
            } else if (url.contains("pay/wftpay/success")) {
                isPaySuccess = true;
                onBackPressed();
            } else {
                // Other URLs use the default WebViewClient decision, which lets this WebView load
                // them itself.
                flag = super.shouldOverrideUrlLoading(view, url);
            }
            return flag;

        }

    }

}
