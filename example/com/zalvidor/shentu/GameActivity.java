/*
 * Example game activity: the game itself runs on an engine, the host's part here. This stands in
 * for the game's first activity (string first_activity_name) and does only what a game does at its
 * start: it listens to the channel bridge, asks the SDK for a login and shows the answers.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.util.TSYSDK;

public class GameActivity extends Activity {
    private TextView answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answer = new TextView(this);
        setContentView(answer);
        PlatformSDK.setListener(new PlatformSDK.Listener() {
            @Override
            public void onQuickLogin(boolean success, String uid, String userName, String token, String productCode, String msg) {
                show("channel login " + success + " " + uid + " " + msg);
            }

            @Override
            public void onQuickSwitchAccount(boolean success, String uid, String userName, String token, String productCode, String msg) {
                show("channel switch " + success + " " + uid + " " + msg);
            }

            @Override
            public void onLogout() {
                show("channel logout");
            }

            @Override
            public void onExit() {
                finish();
            }
        });
        TSYSDK.getInstance().onSDKLogin(this, "", new TSYInterface.OnLoginListener() {
            @Override
            public void onLoginSuccess(String resultJson) {
                show("login " + resultJson);
            }

            @Override
            public void onLoginCancel() {
                show("login cancelled");
            }

            @Override
            public void onloginFailed(int code) {
                show("login failed " + code);
            }
        });
    }

    private void show(String text) {
        answer.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TSYSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TSYSDK.onPause(this);
    }
}
