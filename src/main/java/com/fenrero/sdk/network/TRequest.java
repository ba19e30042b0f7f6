/*
 * Sends HTTP GET or POST through xUtils. Every overload funnels into send, which merges a static
 * map of common parameters with the caller's own. send builds RequestParams, optionally shows a
 * progress dialog and calls requestDidStart. It then maps the xUtils callback onto
 * NetRequestListener: a parsed JSON object goes to requestDidSuccess, a parse or network error to
 * requestDidFailed, and a cancellation to requestDidCancel. Callers compute getSignature over
 * their own parameters only, before sending, so the common parameters added in send are not part
 * of the signature.
 */
package com.fenrero.sdk.network;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;
import core.util.StrMD5;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * SDK 的网络请求：每个请求都带上公共参数（appid、agent_rel、system，登录后的 token），
 * 应答解析为 JSONObject 后在主线程交给 NetRequestListener。
 */
public class TRequest {
    /**
     * Shared by every request from any thread. ConcurrentHashMap rejects null values, which is why
     * putParam stores "" instead.
     */
    private static final Map<String, String> commonParams = new ConcurrentHashMap<>();

    public static void putParam(String key, String value) {
        commonParams.put(key, value == null ? "" : value);
    }

    public static void removeParam(String key) {
        commonParams.remove(key);
    }

    public static String getParamsValueByKey(String key) {
        String value = commonParams.get(key);
        // An absent key and a key stored from null both read back as "".
        return value == null ? "" : value;
    }

    /**
     * 请求自身参数（不含 signature）按键排序后的 key=value&... 的 MD5
     */
    public static String getSignature(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy orders entries by key, so the signature does not depend on the caller's
        // map order. For example, {b=2, a=1} signs "a=1&b=2".
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            // Skipping signature lets callers sign first and then add the result under that key,
            // or re-sign a map that already holds it.
            if ("signature".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return new StrMD5(sb.toString()).getResult();
    }

    public static void post(Context context, RequestController controller, String tag, String url, NetRequestListener listener) {
        post(context, controller, tag, url, null, listener, true);
    }

    public static void post(Context context, RequestController controller, String tag, String url, Map<String, Object> params, NetRequestListener listener) {
        post(context, controller, tag, url, params, listener, true);
    }

    public static void post(Context context, RequestController controller, String tag, String url, Map<String, Object> params, NetRequestListener listener, boolean showLoading) {
        send(context, tag, url, true, params, listener, showLoading);
    }

    public static void get(Context context, RequestController controller, String tag, String url, Map<String, String> params, NetRequestListener listener) {
        get(context, controller, tag, url, params, listener, true);
    }

    public static void get(Context context, RequestController controller, String tag, String url, NetRequestListener listener, boolean showLoading) {
        get(context, controller, tag, url, null, listener, showLoading);
    }

    public static void get(Context context, RequestController controller, String tag, String url, Map<String, String> params, NetRequestListener listener, boolean showLoading) {
        send(context, tag, url, false, params, listener, showLoading);
    }

    private static void send(Context context, final String tag, String url, boolean isPost, Map<String, ?> params, final NetRequestListener listener, boolean showLoading) {
        // xUtils must be initialised with the Application before x.http() is used. The cast relies
        // on the application context being an Application.
        x.Ext.init((Application) context.getApplicationContext());
        // Common parameters go in first, so a caller parameter with the same key replaces them.
        // For example, a caller "appid" overrides the common appid.
        Map<String, Object> all = new TreeMap<String, Object>(commonParams);
        if (params != null) {
            all.putAll(params);
        }
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            // A null value is sent as an empty string; any other value is sent as its
            // String.valueOf text.
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            if (isPost) {
                requestParams.addBodyParameter(entry.getKey(), value);
            } else {
                requestParams.addQueryStringParameter(entry.getKey(), value);
            }
        }
        // A dialog is shown only for a live Activity. With an application context or a finishing
        // activity, loading stays null, which onFinished checks.
        final ProgressDialog loading = showLoading && context instanceof Activity && !((Activity) context).isFinishing()
                ? ProgressDialog.show(context, null, "加载中...") : null;
        // Called synchronously, before the request is queued.
        listener.requestDidStart(tag);
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    // A body that is not a JSON object is reported as a failure with code -1.
                    json = new JSONObject(result);
                } catch (Exception e) {
                    listener.requestDidFailed(tag, e, -1, "数据解析失败");
                    return;
                }
                listener.requestDidSuccess(tag, json);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback is true when the exception was thrown inside this callback's own
                // handling of a success. It is only logged, so the listener is not also told the
                // request failed.
                if (isOnCallback) {
                    Log.e("TRequest", tag, ex);
                    return;
                }
                // The HTTP status code for an HttpException; -1 for any other error, such as no
                // connection.
                int code = ex instanceof HttpException ? ((HttpException) ex).getCode() : -1;
                listener.requestDidFailed(tag, ex, code, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                listener.requestDidCancel(tag);
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog is closed in every
                // case. isShowing avoids dismissing one already gone.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
            }
        };
        if (isPost) {
            x.http().post(requestParams, callback);
        } else {
            x.http().get(requestParams, callback);
        }
    }
}
