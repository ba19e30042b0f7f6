/*
 * Stand-in for the com.quicksdk channel SDK, a sign-in and billing service that cannot be had
 * here. Only the members that the game's bridge calls, plus the settings its caller gives it.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** The channel's type, extra settings and functions, as its caller set them. */
public class Extend {
    /** The real-name function. */
    public static final int FUNC_REAL_NAME = 105;
    private static Extend instance;
    private int channelType;
    private final Map<String, String> extrasConfig = new HashMap<>();
    private final Set<Integer> functions = new HashSet<>();
    private JSONObject realNameInfo;

    public static Extend getInstance() {
        if (instance == null) {
            instance = new Extend();
        }
        return instance;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setExtrasConfig(String key, String value) {
        extrasConfig.put(key, value);
    }

    public void setFunctionSupported(int functionCode) {
        functions.add(functionCode);
    }

    /** The {uid, age, realName, resumeGame, other} answer of function 105; null: it fails. */
    public void setRealNameInfo(JSONObject realNameInfo) {
        this.realNameInfo = realNameInfo;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getExtrasConfig(String key) {
        return extrasConfig.get(key);
    }

    public boolean isFunctionSupported(int functionCode) {
        return functions.contains(functionCode);
    }

    public void callFunction(Activity activity, int functionCode) {
        Log.d("QuickSDK", "callFunction " + functionCode);
    }

    public void callFunctionWithParamsCallBack(Activity activity, int functionCode, BaseCallBack callBack) {
        if (functionCode == FUNC_REAL_NAME && realNameInfo != null) {
            callBack.onSuccess(realNameInfo);
        } else {
            callBack.onFailed("function " + functionCode + " has no answer");
        }
    }
}
