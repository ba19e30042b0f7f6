/*
 * Acts as the single entry point a game calls for login, logout, payment, the member center,
 * entering the game and real-name checks. init must run first: it sets up the core and xUtils
 * libraries, stores the Activity as the shared context, and puts app id, channel and system into
 * TRequest's common parameters. Each public call records the caller's listener in this singleton,
 * then either launches an SDK screen or posts a request tagged onEnterGame or checkAuthenticate,
 * with this object as the network listener. requestDidSuccess, requestDidFailed and
 * requestDidCancel route replies for these tags, and for requests tagged login, back to the stored
 * listener. The lifecycle hooks keep the context current and start or stop the floating view
 * service.
 */
package com.fenrero.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.service.PollingService;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.ui.pay.PayActivity;
import com.fenrero.sdk.view.floatView.FloatingView;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;
import core.util.CoreLibrary;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * SDK控制类，单例模式
 */
public class TSYSDK implements NetRequestListener,RequestController{
    public static String VERSION_NAME = "2.0.1";
    public static String USER_SIGN = "";
    private static TSYSDK instance = null;
    private TSYInterface.OnInitListener onInitListener;
    private TSYInterface.OnLoginListener onLoginListener;
    public TSYInterface.OnLogoutListener onLogoutListener;
    private TSYInterface.OnPayListener onPayListener;
    private SharedPreferences sharedPreferences;
    private TSYInterface.OnEnterGameListener onEnterGameListener;
    private TSYInterface.OnAuthenticateListener onAuthenticateListener;

    private TSYSDK() {
    }

    /**
     * Created on the first call and reused afterwards, so the context and listener fields persist
     * across screens; most calls replace the listener stored by an earlier one.
     */
    public static TSYSDK getInstance(){
        if(instance == null){
            instance = new TSYSDK();
        }
        return instance;
    }

    /**
     * 注入
     *
     * @param context
     */

    public static void init(Activity context) {
        // Must be called before methods that read the shared context, such as onEnterGame and
        // getNealNameInfo. It stores this Activity as that context and records the app id, the
        // channel and the fixed system value in TRequest.
        CoreLibrary.InJect(context);
        x.Ext.init(context.getApplication());
        TSYSDK.getInstance().setContext(context);
        TRequest.putParam(Constants.APPID, getAppId(context));
        TRequest.putParam(Constants.AGENT_REL, ChannelUtil.getChannel(context));
        TRequest.putParam(Constants.SYSTEM, "android");

    }

    /**
     * 登录
     *
     * @param context       上下文
     * @param params        参数
     * @param loginListener 登录监听
     */
    public void onSDKLogin(@NonNull Context context, @NonNull String params, @NonNull TSYInterface.OnLoginListener loginListener) {
        // Preferences are fetched lazily here. getNealNameInfo sends the user id and token only
        // after this method or a login reply has created them.
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // With no stored token, the listener is kept for the login-tagged reply handled in
        // requestDidSuccess. With a token, the caller is answered at once from the saved user id,
        // e.g. {"userId":"42","token":"abc"}.
        if (TextUtils.isEmpty(TRequest.getParamsValueByKey(Constants.TOKEN))) {
            this.onLoginListener = loginListener;
            LoginActivity.launch(context);
        } else {
            loginListener.onLoginSuccess("{\"userId\":\"" + sharedPreferences.getString(Constants.USER_ID, "") + "\",\"token\":\"" + TRequest.getParamsValueByKey(Constants.TOKEN) + "\"}");
        }
    }

    /**
     * 绑定退出监听
     *
     * @param logoutListener
     */
    public void bindLogoutListener(@NonNull TSYInterface.OnLogoutListener logoutListener) {
        this.onLogoutListener = logoutListener;
    }

    /**
     * 退出登录
     *
     * @param context        上下文
     * @param logoutListener 退出监听
     */
    public void onSDKLogout(@NonNull Context context, @NonNull TSYInterface.OnLogoutListener logoutListener) {
        this.onLogoutListener = logoutListener;
        if (context instanceof Activity) {
            x.Ext.init(((Activity) context).getApplication());
        }
        // Logout is local and synchronous: cookies are cleared, the polling service is stopped and
        // the token is removed, so the next onSDKLogin opens the login screen. Success is then
        // reported with state 0.
        DbCookieStore.INSTANCE.removeAll();
        PollingUtils.stopPollingService(context, PollingService.class, "com.fenrero.sdk.service.PollingService");
        TRequest.removeParam(Constants.TOKEN);
        logoutListener.onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
    }

    /**
     * 进入游戏接口
     * @param jsonString 游戏角色信息，游戏状态
     * @param onEnterGameListener 进入游戏监听 可为空
     */
    public void onEnterGame(String jsonString, @Nullable TSYInterface.OnEnterGameListener onEnterGameListener) {
        // A null listener keeps the one stored by an earlier call, so results still reach it.
        if (onEnterGameListener != null) {
            this.onEnterGameListener = onEnterGameListener;
        }

        if (context instanceof Activity) {
            x.Ext.init(((Activity) context).getApplication());
        }

        // The signature is computed over a map holding only info and then added to it. The request
        // uses the context stored by init or a lifecycle hook, and its result returns under the
        // onEnterGame tag.
        Map<String, Object> params = new HashMap<>();
        params.put("info", jsonString);
        params.put("signature", TRequest.getSignature(params));
        TRequest.post(context, null, "onEnterGame", URLConstants.URL_ENTER_GAME, params, this, false);


    }

    /**
     * 个人中心
     * @param context
     */
    public void onEnterMemberCenter(Context context) {
        // A stored token opens the member center; otherwise the login screen opens instead.
        if (!TextUtils.isEmpty(TRequest.getParamsValueByKey(Constants.TOKEN))) {
            TSYMainActivity.launch(context);
        } else {
            LoginActivity.launch(context, false, true);
        }
    }

    /**
     * 支付接口
     * @param context
     * @param servicearea_id
     * @param goods_price
     * @param goods_name
     * @param goods_count
     * @param goods_data
     * @param payListener 支付回调监听
     */
    public void onSDKPay(@NonNull Context context, @NonNull String servicearea_id, @NonNull  String goods_price, @NonNull String goods_name, @NonNull String goods_count, @NonNull String goods_data, @NonNull String total_fee, @NonNull TSYInterface.OnPayListener payListener) {
        // The pay listener is only stored here for getOnPayListener; nothing in this class calls
        // it.
        this.onPayListener = payListener;
        PayActivity.launch(context, servicearea_id, goods_price, goods_name, goods_count, goods_data, total_fee);
    }

    /**
     * 获取实名认证信息
     * @param authenticateListener 实名认证回调监听
     */
    public void getNealNameInfo(@NonNull TSYInterface.OnAuthenticateListener authenticateListener) {
        // The user id and token are sent only when preferences exist. The app id is read from the
        // shared context, which must already be set by init or a lifecycle hook, or getAppId
        // fails. The reply returns under the checkAuthenticate tag.
        this.onAuthenticateListener = authenticateListener;
        Map<String, Object> params = new HashMap<>();
        if(sharedPreferences != null) {
            params.put("userid", sharedPreferences.getString(Constants.USER_ID, ""));
            params.put("token", TRequest.getParamsValueByKey(Constants.TOKEN));
        }
        params.put("appid", getAppId(context));

        TRequest.post(context, null, "checkAuthenticate", URLConstants.URL_CHECK_AUTHENTICATE_STATE, params, this, false);
    }


    public Context getContext() {
        return context;
    }


    public static @SuppressLint("NewApi")
    void onStop(Context context) {
        // onStop and onPause both refresh the shared context and stop the floating view service.
        // On Android 6.0 and later they stop it only when overlay permission is granted; below
        // that they always stop it.
        getInstance().setContext(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context.getApplicationContext())) {
                context.stopService(new Intent(context, FloatingView.class));
            }
        } else {
            context.stopService(new Intent(context, FloatingView.class));

        }

    }

    public static @SuppressLint("NewApi")
    void onPause(Context context) {
        getInstance().setContext(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context.getApplicationContext())) {
                context.stopService(new Intent(context, FloatingView.class));
            }
        } else {
            context.stopService(new Intent(context, FloatingView.class));
        }
    }

    /**
     * Counts how many times onResume has sent the user to the overlay permission screen; being
     * static, it lasts while the class stays loaded.
     */
    private static int fristopen = 0;

    public static @SuppressLint("NewApi")
    void onResume(Context context) {

        getInstance().setContext(context);
        // Trace on Android 6.0+: the first resume without permission has fristopen 0, so the
        // settings screen opens and fristopen becomes 1. Later resumes without permission fail
        // both tests and do nothing, while granted permission starts the service. Below 6.0,
        // fristopen is never incremented, so the first test short-circuits before canDrawOverlays
        // is reached.
        if (fristopen <= 0 || Settings.canDrawOverlays(context.getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                    fristopen++;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                } else {
                    context.startService(new Intent(context, FloatingView.class));
                }
            } else {
                context.startService(new Intent(context, FloatingView.class));
            }
        }

    }


    /**
     * Holds the most recent context passed to init or a lifecycle hook; requests, toasts,
     * preferences and getAppId in this class all use it.
     */
    public Context context;


    public TSYInterface.OnInitListener getOnInitListener() {
        return onInitListener;
    }

    public TSYInterface.OnLoginListener getOnLoginListener() {
        return onLoginListener;
    }

    public TSYInterface.OnLogoutListener getOnLogoutListener() {
        return onLogoutListener;
    }

    public TSYInterface.OnPayListener getOnPayListener() {
        return onPayListener;
    }

    public TSYInterface.OnEnterGameListener getOnEnterGame() {
        return onEnterGameListener;
    }

    /**
     * Reads the string meta-data named appid from the application's manifest entry. A missing
     * package gives an empty string and a missing key gives null; only NameNotFoundException is
     * caught.
     */
    public static String getAppId(Context context) {
        String appid = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appid = appInfo.metaData.getString("appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appid;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void requestDidStart(String requestTag) {
        if ("login".equals(requestTag)) {

        }
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        // An errcode other than "0" is a server-side failure, passed on as JSON that carries the
        // server's errcode and errmsg, e.g. {"state":"101002","msg":"..."}.
        if (!"0".equals(response.optString("errcode"))) {
            // A failed login is handled only when a login listener exists. It shows the message,
            // reports failure, and for errcode 101002 removes the saved login password if one is
            // present.
            if (onLoginListener != null && "login".equals(requestTag)) {
                Toast.makeText(context, response.optString("errmsg"), Toast.LENGTH_SHORT).show();
                onLoginListener.onloginFailed(0);
                if("101002".equals(response.optString("errcode"))){
                    if (sharedPreferences == null) {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    }
                    if(sharedPreferences.contains(Constants.LOGIN_USER_PASSWORD)){
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove(Constants.LOGIN_USER_PASSWORD);
                        editor.commit();
                    }
                }
            } else if ("onEnterGame".equals(requestTag)) {
                if (onEnterGameListener != null) {
                    onEnterGameListener.onEnterGameFailed("{\"state\":\"" + response.optString("errcode") + "\",\"msg\":\"" + response.optString("errmsg") + "\"}");
                }
            } else if ("checkAuthenticate".equals(requestTag)) {
                if (onAuthenticateListener != null) {
                    onAuthenticateListener.onFailed("{\"state\":\"" + response.optString("errcode") + "\",\"msg\":\"" + response.optString("errmsg") + "\"}");
                }
            }
        } else {
            if ("login".equals(requestTag)) {
                // The token is stored in TRequest even when no listener exists, so onSDKLogin and
                // onEnterMemberCenter then treat the user as logged in. The user id is saved to
                // preferences before the listener receives userId and token.
                JSONObject jsonObject = response.optJSONObject("data");
                TRequest.putParam(Constants.TOKEN, jsonObject.optString("token"));
                if (onLoginListener != null) {
                    try {
                        if (sharedPreferences == null) {
                            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        }
                        String userId = jsonObject.optJSONObject("user_info").optString("userid");
                        sharedPreferences.edit().putString(Constants.USER_ID, userId).commit();
                        JSONObject userInfo = new JSONObject();
                        userInfo.put("userId", userId);
                        userInfo.put("token", jsonObject.optString("token"));
                        onLoginListener.onLoginSuccess(userInfo.toString());
                    } catch (JSONException e) {
                    }
                }

            } else if ("onEnterGame".equals(requestTag)) {
                if (onEnterGameListener != null) {
                    onEnterGameListener.onEnterGameSuccess("{\"state\":\"0\",\"msg\":\"进入游戏\"}");
                }
            } else if ("checkAuthenticate".equals(requestTag)) {
                if (onAuthenticateListener != null) {
                    // Passes the server's data object on unchanged, as a string.
                    onAuthenticateListener.onSuccess(response.optJSONObject("data").toString());
                }
            }
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        // Transport failures use the same JSON shape as server errors but carry errorNo and
        // strMsg; a failed login gives the listener only the fixed code 0.
        if ("login".equals(requestTag)) {
            if (onLoginListener != null) {
                onLoginListener.onloginFailed(0);
            }
        } else if ("onEnterGame".equals(requestTag)) {
            if (onEnterGameListener != null) {
                onEnterGameListener.onEnterGameFailed("{\"state\":\"" + errorNo + "\",\"msg\":\"" + strMsg + "\"}");
            }
        } else if ("checkAuthenticate".equals(requestTag)) {
            if (onAuthenticateListener != null) {
                onAuthenticateListener.onFailed("{\"state\":\"" + errorNo + "\",\"msg\":\"" + strMsg + "\"}");
            }
        }
    }

    @Override
    public void requestDidCancel(String requestTag) {
        // Only login cancellation is reported; other tags are ignored.
        if (onLoginListener != null && "login".equals(requestTag)) {
            onLoginListener.onLoginCancel();
        }
    }

    @Override
    public void requestDidOther(String requestTag, JSONObject response) {

    }

    @Override
    public void requestLoading(long total, long current) {

    }

    @Override
    public void onContextPause() {

    }


    public TSYInterface.OnAuthenticateListener getAuthenticateListener() {
        return onAuthenticateListener;
    }


    /**
     * Shows the channel for the shared context as a toast, so init must already have set that
     * context.
     */
    public static void  getChannel(){
        Toast.makeText(getInstance().getContext(), ChannelUtil.getChannel(getInstance().getContext()), Toast.LENGTH_SHORT).show();
    }
}
