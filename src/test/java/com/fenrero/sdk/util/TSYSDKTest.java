/*
 * Tests TSYSDK's calls other than login and pay against the test server: logout, the polling
 * service's quit check, enter game, the real-name query, the floating member button and the
 * channel toast. Logged-in state shows in TRequest's token parameter and in the repeating polling
 * alarm, and the logout tests check that both are cleared. Services are built with Robolectric's
 * ServiceController and driven by hand through startCommand and destroy.
 */
package com.fenrero.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.fenrero.sdk.AppTestBase;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.service.PollingService;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.view.floatView.FloatingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** TSYSDK's calls: logout, quit polling, enter game, real name, floating view, channel. */
public class TSYSDKTest extends AppTestBase {

    /**
     * Gets the alarm service so a test can check whether the polling alarm is still scheduled.
     */
    private AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void logoutDropsTheTokenStopsPollingAndTellsTheGame() throws Exception {
        server.addAccount("alice", "secret1", "");
        Activity host = host();
        login(host, "alice", "secret1");
        TSYSDK.getInstance().onSDKLogout(host, recorder);
        // The logout callback gets state 0 and a message as JSON.
        assertEquals("logout {\"state\":\"0\",\"msg\":\"退出成功\"}", lastEvent());
        assertEquals("", TRequest.getParamsValueByKey("token"));
        // No alarm left means the polling was cancelled.
        assertNull(shadowOf(alarms(host)).getNextScheduledAlarm());
    }

    @Test
    public void pollingLogsOutWhenTheServerSaysQuit() throws Exception {
        server.addAccount("alice", "secret1", "");
        Activity host = host();
        login(host, "alice", "secret1");
        // The recorder also gets the logouts that the SDK starts by itself.
        TSYSDK.getInstance().bindLogoutListener(recorder);
        Intent poll = new Intent(PollingService.ACTION).setClass(host, PollingService.class);
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class, poll).create();
        service.startCommand(0, 1);
        // The poll reaches the server asynchronously, so the test waits for the is-quit-game
        // request and then idles the main looper so that posted results run.
        await(() -> server.lastParams("siteauth/pollexit/is-quit-game") != null);
        shadowOf(Looper.getMainLooper()).idle();
        // While the server does not say quit, the last event is still the one from the login.
        assertTrue(lastEvent().startsWith("loginSuccess"));
        // Once setQuitGame is on, the next poll logs the player out: the recorder gets logout, the
        // token is emptied and the alarm is cancelled.
        server.setQuitGame(true);
        service.startCommand(0, 2);
        awaitEvent("logout");
        assertEquals("", TRequest.getParamsValueByKey("token"));
        assertNull(shadowOf(alarms(host)).getNextScheduledAlarm());
    }

    @Test
    public void enterGameReportsTheRoleOrItsRefusal() throws Exception {
        Activity host = host();
        TSYSDK.init(host);
        // Before any login, the call is refused with a message asking the player to log in first.
        TSYSDK.getInstance().onEnterGame("{\"role\":\"hero\"}", recorder);
        awaitEvent("enterGameFailed");
        assertTrue(lastEvent().contains("请先登录"));
        server.addAccount("alice", "secret1", "");
        login(host, "alice", "secret1");
        TSYSDK.getInstance().onEnterGame("{\"role\":\"hero\"}", recorder);
        awaitEvent("enterGame {");
        // After login, the role JSON is stored on the server exactly as it was given.
        assertEquals("{\"role\":\"hero\"}", server.gameInfo("alice"));
    }

    @Test
    public void realNameInfoAnswersTheAccountsState() throws Exception {
        server.addAccount("alice", "secret1", "");
        server.setCertified("alice", true);
        login(host(), "alice", "secret1");
        TSYSDK.getInstance().getNealNameInfo(recorder);
        awaitEvent("auth ");
        // The answer holds the user id and has_cert 1 for a certified account.
        assertEquals("auth {\"userid\":\"1000\",\"has_cert\":\"1\"}", lastEvent());
        String url = URLConstants.URL_CHECK_AUTHENTICATE_STATE;
        // The static URL is pointed at a path the server does not serve, so the query fails with
        // state 404; finally puts the URL back, because the static field outlives this test.
        URLConstants.URL_CHECK_AUTHENTICATE_STATE = server.url() + "nowhere";
        try {
            TSYSDK.getInstance().getNealNameInfo(recorder);
            awaitEvent("authFailed {\"state\":\"404\"");
        } finally {
            URLConstants.URL_CHECK_AUTHENTICATE_STATE = url;
        }
    }

    @Test
    public void floatingViewFollowsTheGameAndOpensTheMemberCentre() throws Exception {
        Activity host = host();
        TSYSDK.init(host);
        // With overlay drawing allowed, onResume starts the FloatingView service instead of asking
        // for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        TSYSDK.onResume(host);
        assertEquals(FloatingView.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
        ServiceController<FloatingView> service = Robolectric.buildService(FloatingView.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        // The button is the last view the service added to the window manager.
        View button = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("会员", ((TextView) button).getText().toString());
        // Without a token the button opens the login screen; with one it opens the member centre.
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        TRequest.putParam("token", "t");
        button.performClick();
        assertEquals(TSYMainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        TSYSDK.onPause(host);
        // onPause stops the service, and destroying it removes the button from the window.
        assertEquals(FloatingView.class.getName(), shadowOf(host).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(windows.getViews().contains(button));
    }

    @Test
    public void overlayPermissionIsAskedOnce() throws Exception {
        Activity host = host();
        // With overlay drawing not allowed, the first onResume opens the permission settings, and
        // the second starts neither the settings nor the service.
        ShadowSettings.setCanDrawOverlays(false);
        TSYSDK.onResume(host);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(host).getNextStartedActivity().getAction());
        TSYSDK.onResume(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(shadowOf(host).getNextStartedService());
    }

    @Test
    public void channelIsShown() throws Exception {
        TSYSDK.init(host());
        // getChannel shows the channel name as a toast.
        TSYSDK.getChannel();
        assertEquals("official", toast());
    }
}
