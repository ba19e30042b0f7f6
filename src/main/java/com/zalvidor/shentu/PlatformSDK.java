/*
 * Holds one static game listener and forwards login, account switch, logout and exit results to
 * it. Each forward is skipped while no listener is set, so results that arrive before setListener
 * are dropped, not queued.
 */
package com.zalvidor.shentu;

import com.zalvidor.shentu.util.Tools;

/**
 * 游戏一侧的桥接：把渠道的结果交给游戏设置的监听
 */
public class PlatformSDK {

    public interface Listener {
        void onQuickLogin(boolean success, String uid, String userName, String token, String productCode, String msg);

        void onQuickSwitchAccount(boolean success, String uid, String userName, String token, String productCode, String msg);

        void onLogout();

        void onExit();
    }

    private static Listener listener;

    /**
     * Replaces any previous listener; null detaches the game.
     */
    public static void setListener(Listener gameListener) {
        listener = gameListener;
    }

    public static void onQuickLogin(boolean success, String uid, String userName, String token, String productCode, String msg) {
        // Only login and switch results are logged, and the user name, token and product code are
        // left out of the log line.
        Tools.log("onQuickLogin " + success + " " + uid + " " + msg);
        if (listener != null) {
            listener.onQuickLogin(success, uid, userName, token, productCode, msg);
        }
    }

    public static void onQuickSwitchAccount(boolean success, String uid, String userName, String token, String productCode, String msg) {
        Tools.log("onQuickSwitchAccount " + success + " " + uid + " " + msg);
        if (listener != null) {
            listener.onQuickSwitchAccount(success, uid, userName, token, productCode, msg);
        }
    }

    public static void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public static void onExit() {
        if (listener != null) {
            listener.onExit();
        }
    }
}
