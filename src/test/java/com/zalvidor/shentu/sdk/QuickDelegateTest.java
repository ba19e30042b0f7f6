/*
 * Checks QuickDelegate, which connects the game's PlatformSDK listener to the QuickSDK channel
 * classes: login with its real-name rule, logout and account switch, role data, pay, exit and the
 * channel queries. Each test sets channel state through setters on QuickSDK, User, Extend and
 * Payment, calls QuickDelegate, and then reads the event string the recorder got, the logs under
 * the shentu and QuickSDK tags, or private fields through the base class's field helper. The
 * listener is set before each test, so the events in a test all go to the same recorder.
 */
package com.zalvidor.shentu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenrero.sdk.AppTestBase;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.zalvidor.shentu.PlatformSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Q1-Q8: the game's bridge to the channel, started by MainApplication. */
public class QuickDelegateTest extends AppTestBase {
    /**
     * The activity given to each QuickDelegate call, set afresh before each test.
     */
    private Activity game;

    @Before
    public void listen() {
        game = host();
        PlatformSDK.setListener(recorder);
    }

    /**
     * True if any log line under the shentu tag contains the text; pay results are seen only this
     * way.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("shentu").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void applicationStartSetsEveryNotifier() throws Exception {
        // Each of the six Notifier fields is read reflectively and must already be set, since no
        // test code sets them.
        for (String name : new String[]{"init", "login", "logout", "switchAccount", "pay", "exit"}) {
            assertNotNull(name, field(QuickSDK.class, QuickSDK.getInstance(), name + "Notifier"));
        }
    }

    @Test
    public void loginPassesTheRealNameCheckOrIsRefused() throws Exception {
        User.getInstance().setAccount(new UserInfo("u1", "player", "tk1"));
        QuickDelegate.doLogin(game);
        // The event lists the success flag, uid, token, a fixed number and a message, with empty
        // fields left blank.
        assertEquals("quickLogin true u1 tk1 61720894 ", lastEvent());
        // Once 105 is marked supported, the real-name info decides: age 15, not real-named and
        // resumeGame false is refused.
        Extend.getInstance().setFunctionSupported(105);
        String info = "{\"uid\":\"u1\",\"age\":15,\"realName\":false,\"resumeGame\":%s,\"other\":\"\"}";
        Extend.getInstance().setRealNameInfo(new JSONObject(String.format(info, "false")));
        QuickDelegate.doLogin(game);
        assertEquals("quickLogin false    请您先进行实名认证", lastEvent());
        // Info without any age is refused in the same way.
        Extend.getInstance().setRealNameInfo(new JSONObject("{\"uid\":\"u1\",\"realName\":false,\"resumeGame\":false}"));
        QuickDelegate.doLogin(game);
        assertEquals("quickLogin false    请您先进行实名认证", lastEvent());
        // With resumeGame true, the same player gets in.
        Extend.getInstance().setRealNameInfo(new JSONObject(String.format(info, "true")));
        QuickDelegate.doLogin(game);
        assertEquals("quickLogin true u1 tk1 61720894 ", lastEvent());
        // With no channel account, login fails with the channel's message.
        User.getInstance().setAccount(null);
        QuickDelegate.doLogin(game);
        assertEquals("quickLogin false    sdk登陆失败:no channel account", lastEvent());
    }

    @Test
    public void logoutAndSwitchOfAccountReachTheGame() {
        QuickDelegate.doLogout(game);
        assertEquals("quickLogout", lastEvent());
        // Switching to an account reports like a login; switching to null reports a cancelled
        // login.
        User.getInstance().switchAccount(new UserInfo("u2", "other", "tk2"));
        assertEquals("quickSwitch true u2 tk2 61720894 ", lastEvent());
        User.getInstance().switchAccount(null);
        assertEquals("quickSwitch false    取消登陆", lastEvent());
    }

    @Test
    public void roleDataHandsEveryField() throws Exception {
        // Besides the activity and the new-role flag, the seventeen role values go in the same
        // order as the names listed below.
        QuickDelegate.setData(game, true, "r1", "hero", "10", "s1", "east", "100", "3", "guild", "1700", "g1", "m", "999",
                "pr1", "leader", "pf1", "mage", "f1,f2");
        Object role = field(User.class, User.getInstance(), "gameRoleInfo");
        String[] names = {"gameRoleID", "gameRoleName", "gameUserLevel", "serverID", "serverName", "gameBalance", "vipLevel",
                "partyName", "roleCreateTime", "partyId", "gameRoleGender", "gameRolePower", "partyRoleId", "partyRoleName",
                "professionId", "profession", "friendlist"};
        String[] values = {"r1", "hero", "10", "s1", "east", "100", "3", "guild", "1700", "g1", "m", "999", "pr1", "leader",
                "pf1", "mage", "f1,f2"};
        // Each field is read reflectively and compared with the value at the same index.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], values[i], field(GameRoleInfo.class, role, names[i]));
        }
        assertEquals(true, field(User.class, User.getInstance(), "isCreateNewRole"));
    }

    @Test
    public void payHandsOrderAndRoleToTheChannelWhichAnswersUnpaid() throws Exception {
        // The channel answers unpaid by default, so the first pay is logged as failed with its cp
        // order id.
        QuickDelegate.pay(game, "r1", "hero", "10", "s1", "east", "100", "3", "guild", "o1", "gems", "g9", 2, 6.5, "ext");
        assertTrue(logged("pay failed cpOrderID:o1, message:unpaid"));
        Object order = field(Payment.class, Payment.getInstance(), "orderInfo");
        assertEquals(6.5, field(OrderInfo.class, order, "amount"));
        assertEquals(2, field(OrderInfo.class, order, "count"));
        assertEquals("g9", field(OrderInfo.class, order, "goodsID"));
        assertEquals("s1", field(GameRoleInfo.class, field(Payment.class, Payment.getInstance(), "gameRoleInfo"), "serverID"));
        // Once paid, the log shows the channel's order id, which is the cp id with a prefix.
        Payment.getInstance().setPaid(true);
        QuickDelegate.pay(game, "r1", "hero", "10", "s1", "east", "100", "3", "guild", "o2", "gems", "g9", 2, 6.5, "ext");
        assertTrue(logged("pay success, sdkOrderID:channel-o2, cpOrderID:o2"));
    }

    @Test
    public void exitShowsTheChannelDialogOrExitsAtOnce() {
        // Without the channel dialog, exit reports at once; with it, nothing is reported until the
        // positive button is clicked and the main looper runs.
        QuickSDK.getInstance().setShowExitDialog(false);
        QuickDelegate.exit(game);
        assertEquals("quickExit", lastEvent());
        events.clear();
        QuickSDK.getInstance().setShowExitDialog(true);
        QuickDelegate.exit(game);
        assertTrue(events.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("quickExit", lastEvent());
    }

    @Test
    public void channelFunctionsGiveTheChannelsAnswers() {
        Extend.getInstance().setChannelType(9);
        Extend.getInstance().setExtrasConfig("server", "east");
        Extend.getInstance().setFunctionSupported(101);
        assertEquals(9, QuickDelegate.getChannelType());
        assertEquals("east", QuickDelegate.getExtrasConfig("server"));
        assertTrue(QuickDelegate.isFunctionSupported(101));
        assertFalse(QuickDelegate.isFunctionSupported(102));
        // Only a supported function is passed to the channel: calling 102 logs nothing, and 101
        // logs a single line under QuickSDK.
        QuickDelegate.callFunction(game, 102);
        QuickDelegate.callFunction(game, 101);
        assertEquals("[callFunction 101]", ShadowLog.getLogsForTag("QuickSDK").stream().map(item -> item.msg).toList().toString());
    }
}
