/*
 * Exercises LoginActivity and TSYSDK's login path against the test server: password and SMS login,
 * the failure limits, the real-name dialog, the saved account that logs in after a countdown,
 * quick registration and login from a broadcast token. Each test reaches the screen through the
 * base class's login or startLogin helpers, acts on views found by id name, and checks toasts,
 * recorder events, request parameters on the server, TRequest's shared parameters and scheduled
 * alarms. Timed behaviour is driven by idling the main looper for set durations, so the countdown
 * checks depend on those durations.
 */
package com.fenrero.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.sdk.AppTestBase;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYSDK;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void passwordLoginKeepsTokenSchedulesPollingAndChecksRealName() throws Exception {
        server.addAccount("alice", "secret1", "13800000001");
        Activity host = host();
        LoginActivity login = login(host, "alice", "secret1");
        // This is the token the login placed in TRequest's shared parameters; it must appear in
        // the loginSuccess event together with user id 1000.
        String token = TRequest.getParamsValueByKey("token");
        assertTrue(lastEvent().contains("\"userId\":\"1000\"") && lastEvent().contains(token));
        assertFalse(TSYSDK.USER_SIGN.isEmpty());
        AlarmManager alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        // Polling runs on a repeating alarm, and 300000 ms puts five minutes between runs.
        assertEquals(300000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        // not certified, not forced: the dialog offers the cert page; "cancel" goes on to the ad
        dialogView(login, "notice_cancel").performClick();
        assertEquals(AdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // a second login request answers at once
        TSYSDK.getInstance().onSDKLogin(host, "", recorder);
        // The event carries the same token, and no screen is started, as the null next activity
        // shows.
        assertEquals("loginSuccess {\"userId\":\"1000\",\"token\":\"" + token + "\"}", lastEvent());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void loginMistakesAreToldAndRepeatedFailuresBringCaptchaThenAWait() throws Exception {
        server.addAccount("alice", "secret1", "");
        LoginActivity login = startLogin(host());
        // The checks run in order: an empty name is refused first, then an empty password.
        click(login, "login_btn");
        assertEquals("用户名/手机号不能为空！", toast());
        type(login, "userName_edit", "alice");
        click(login, "login_btn");
        assertEquals("请输入密码！", toast());
        type(login, "passWord_edit", "wrong");
        // The captcha area is looked up once, and its visibility is read after each failure.
        View captcha = view(login, "pic_verify_layout");
        // Three wrong passwords are sent: the first two leave the captcha hidden, and the third
        // brings it up.
        for (int i = 1; i <= 3; i++) {
            // Clearing the events first makes awaitEvent wait for this attempt's loginFailed
            // rather than an earlier one.
            events.clear();
            click(login, "login_btn");
            awaitEvent("loginFailed");
            assertEquals("密码错误", toast());
            if (i < 3) {
                assertEquals(View.GONE, captcha.getVisibility());
            }
        }
        // After the third, the captcha's url is asked for, its image fetched and shown
        await(() -> captcha.getVisibility() == View.VISIBLE && ((ImageView) view(login, "pic_verify_img")).getDrawable() != null);
        // Three more failures, six in all, bring the wait: the last toast names a pause of 10
        // minutes 0 seconds.
        for (int i = 4; i <= 6; i++) {
            events.clear();
            click(login, "login_btn");
            awaitEvent("loginFailed");
        }
        assertEquals("亲，操作太频繁，休息会吧！10分0秒后登录", toast());
    }

    @Test
    public void forcedRealNameOpensTheCertPageThatCannotBeLeft() throws Exception {
        server.addAccount("alice", "secret1", "");
        // With real name forced, the dialog has no cancel button, and ok is the only way on.
        server.setForceCert(true);
        LoginActivity login = login(host(), "alice", "secret1");
        assertEquals(View.GONE, dialogView(login, "notice_cancel").getVisibility());
        dialogView(login, "notice_ok").performClick();
        // Pressing ok starts two activities, the cert page first and then AdActivity, so they are
        // taken off the queue in that order.
        Intent cert = shadowOf(login).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cert.getStringExtra("url").endsWith("sdk/cert"));
        // The extra is read with true as the default, so false shows that the login set it
        // explicitly.
        assertFalse(cert.getBooleanExtra("isShowLeft", true));
    }

    @Test
    public void savedAccountIsReadBackFromTheFileAndLogsInAfterFourSeconds() throws Exception {
        server.addAccount("alice", "secret1", "");
        login(host(), "alice", "secret1");
        // Clearing the default preferences leaves the saved file as the only place the account can
        // be read back from.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        events.clear();
        // The token is removed so that the loginSuccess awaited below comes from a new login.
        TRequest.removeParam("token");
        LoginActivity again = startLogin(host());
        assertEquals("alice", ((EditText) view(again, "userName_edit")).getText().toString());
        assertEquals("secret1", ((EditText) view(again, "passWord_edit")).getText().toString());
        // The countdown on the login button, then the login
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(((TextView) view(again, "login_txt")).getText().toString().endsWith("秒后进入游戏"));
        assertFalse(view(again, "login_btn").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitEvent("loginSuccess");
    }

    @Test
    public void typingOrALogoutStopsTheAutoLogin() throws Exception {
        server.addAccount("alice", "secret1", "");
        Activity host = host();
        login(host, "alice", "secret1");
        events.clear();
        LoginActivity.launch(host);
        LoginActivity typing = next(host);
        // Focusing the name field stops the countdown, so after 5 s, past the four-second mark,
        // the button still shows its plain label.
        view(typing, "userName_edit").requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("登 录", ((TextView) view(typing, "login_txt")).getText().toString());
        // The true flag launches the screen as after a logout, and that also starts no auto login.
        LoginActivity.launch(host, true);
        LoginActivity afterLogout = next(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("登 录", ((TextView) view(afterLogout, "login_txt")).getText().toString());
        // Neither screen sent any login event.
        assertTrue(events.isEmpty());
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsInWithIt() throws Exception {
        server.addAccount("bob", "secret1", "13800000002");
        LoginActivity login = startLogin(host());
        // Switching to SMS login hides the password row.
        click(login, "sms_login");
        assertEquals(View.GONE, view(login, "ll_password").getVisibility());
        type(login, "userName_edit", "13800000002");
        click(login, "verifyCode_text");
        await(() -> "验证码已发送！".equals(toast()));
        // One second into the resend countdown the send button is disabled; after 61 s in all it
        // is enabled again, even with focus moved between the fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(view(login, "verifyCode_text").isEnabled());
        view(login, "verifyCode_edit").requestFocus();
        view(login, "userName_edit").requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(view(login, "verifyCode_text").isEnabled());
        click(login, "login_btn");
        assertEquals("请输入短信验证码", toast());
        type(login, "verifyCode_edit", server.smsCode("13800000002"));
        click(login, "login_btn");
        awaitEvent("loginSuccess");
        // The login request carried the typed code as its smsVerifyCode parameter.
        assertEquals(server.smsCode("13800000002"), server.lastParams("api/sdkuser/login").get("smsVerifyCode"));
    }

    @Test
    public void quickRegistrationShowsTheAccountSavesItsPictureAndLogsIn() throws Exception {
        LoginActivity login = startLogin(host());
        // The server hands out the new name asynchronously, so the test polls until the field is
        // filled.
        click(login, "quick_regiest_btn");
        EditText nameEdit = (EditText) view(login, "userName_edit");
        await(() -> nameEdit.getText().length() > 0);
        String name = nameEdit.getText().toString();
        assertEquals(name, ((TextView) dialogView(login, "account_name")).getText().toString());
        assertEquals(View.GONE, view(login, "quick_regiest_btn").getVisibility());
        // The account picture is written to the public pictures directory, and the test waits
        // until exactly one file is there.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        await(() -> pictures.list() != null && pictures.list().length == 1);
        // Idling 4 s lets the follow-up login fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        awaitEvent("loginSuccess");
        // The password field holds the password the server made for the new account.
        assertEquals(server.password(name), ((EditText) view(login, "passWord_edit")).getText().toString());
    }

    @Test
    public void appAuthBroadcastLogsInTheAccountItsTokenNames() throws Exception {
        server.addAccount("alice", "secret1", "");
        LoginActivity login = startLogin(host());
        // A pyw.login.auth broadcast carrying a token that the server issued for alice logs in
        // without anything being typed.
        login.sendBroadcast(new Intent("pyw.login.auth").putExtra("token", server.appToken("alice")));
        awaitEvent("loginSuccess");
        assertTrue(lastEvent().contains("\"userId\":\"1000\""));
    }
}
