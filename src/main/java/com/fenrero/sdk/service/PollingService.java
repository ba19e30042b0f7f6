/*
 * An Android service that, each time it is started, asks the server whether the logged-in user has
 * been forced out of the game. The request is sent only when both a session token (from TRequest's
 * shared params) and a user id (from default shared preferences) are present. When the server
 * answers isQuitGame "1" and a logout listener is registered, the service shows the server message
 * and clears the token, USER_SIGN and stored cookies. It then tells the game through
 * onLogoutSuccess and stops its own polling. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.fenrero.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.TSYSDK;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;

/**
 * 类描述: 轮询服务 <br/>
 */
public class PollingService extends Service implements NetRequestListener, RequestController {
    /**
     * Identifies this service to PollingUtils when polling is stopped.
     */
    public static final String ACTION = "com.fenrero.sdk.service.PollingService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the id that registration stores under Constants.USER_ID. Without one the default "" is
     * returned, which skips the poll.
     */
    private String getLoginUserId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(Constants.USER_ID, "");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String  token = TRequest.getParamsValueByKey(Constants.TOKEN);
        String userId = getLoginUserId();
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            Map<String, Object> map = new HashMap<>();
            map.put("token", token);
            map.put("userid", userId);
            // The signature is computed from the map once token and userid are in it, and only
            // then added.
            map.put("signature", TRequest.getSignature(map));
            // The service acts as context, controller and listener for this request, so the
            // response comes back to requestDidSuccess below.
            TRequest.post(this,this, "isQuitGame", URLConstants.URL_IS_QUIT_GAME,map,this,false);
        }
        // The return value is the platform default from Service.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void requestDidStart(String requestCode) {
    }

    @Override
    public void requestLoading(long totalSize, long curPos) {

    }

    @Override
    public void requestDidSuccess(String requestCode, JSONObject jsonObj) {
        // Only responses with a data object are examined. msg is read from the top level, but
        // isQuitGame is read from data.
        JSONObject data = jsonObj.optJSONObject("data");
        if (data != null) {
            String msg = jsonObj.optString("msg");
            String isQuitGame = data.optString("isQuitGame");
            if ("1".equals(isQuitGame)) {
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
                TSYSDK tsysdk = TSYSDK.getInstance();
                // Without a registered logout listener, nothing is cleared and polling keeps
                // running.
                if (tsysdk.getOnLogoutListener() != null) {
                    TRequest.removeParam(Constants.TOKEN);
                    TSYSDK.USER_SIGN = "";
                    DbCookieStore.INSTANCE.removeAll();
                    tsysdk.getOnLogoutListener().onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
                    // Stops polling, passing this class and ACTION to PollingUtils.
                    PollingUtils.stopPollingService(PollingService.this,PollingService.class,ACTION);
                }

            }
        }
    }

    @Override
    public void requestDidFailed(String requestCode, Throwable t, int errorNo, String msg) {
    }

    @Override
    public void requestDidCancel(String requestCode) {
    }

    @Override
    public void onContextPause() {
    }

    @Override
    public void requestDidOther(String requestCode, JSONObject jsonObj) {
    }
}
