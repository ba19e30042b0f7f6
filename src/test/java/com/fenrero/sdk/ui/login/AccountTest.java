/*
 * Drives the account screens end to end under Robolectric against the test server held by the base
 * class: registration, finding a password, binding a mobile from the member centre, and the
 * landscape layouts. Each test starts a screen through the SDK or a previous screen, types into
 * and clicks views found by id name, and checks toasts, events given to the recorder, or the state
 * stored on the server. SMS codes are read back from the server after the send toast appears, so
 * the send step has to come before the code is typed.
 */
package com.fenrero.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenrero.sdk.AppTestBase;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.util.TSYSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registration, find password, bind mobile, member centre. */
public class AccountTest extends AppTestBase {

    @Test
    public void registrationRefusesBadPasswordsThenLogsInAndOpensTheMemberCentre() throws Exception {
        Activity host = host();
        TSYSDK.init(host);
        TSYSDK.getInstance().onSDKLogin(host, "", recorder);
        // The login screen that onSDKLogin started is taken off the queue here, so the next
        // started activity seen is the one that onEnterMemberCenter opens.
        shadowOf(host).getNextStartedActivity();
        // The member centre without a token: login first, then the member centre
        TSYSDK.getInstance().onEnterMemberCenter(host);
        LoginActivity login = next(host);
        click(login, "regiest_text");
        // The intent is kept so the registration result can be given back to the login screen
        // later with receiveResult.
        Intent regiestIntent = shadowOf(login).getNextStartedActivity();
        RegiestActivity regiest = open(regiestIntent);
        type(regiest, "mobile_edit", "13900000003");
        click(regiest, "msg_verify_text");
        // The send answers asynchronously, so the test polls for the toast instead of reading it
        // at once.
        await(() -> "短信验证码已发送".equals(toast()));
        click(regiest, "regiest_btn");
        // Registering before a code is typed is refused before any password rule runs.
        assertEquals("请录入验证码", toast());
        type(regiest, "verify_code_edit", server.smsCode("13900000003"));
        // Each pair is a password and the toast it must give: empty, five characters (one short of
        // the six minimum), and one with Chinese characters; the code is already filled, so each
        // refusal comes from the password rules.
        String[][] refused = {{"", "请录入密码"}, {"abc12", "密码长度需大于等于6位"}, {"abc密码1234", "密码不能含有汉字！"}};
        for (String[] rule : refused) {
            type(regiest, "pwd_edit", rule[0]);
            click(regiest, "regiest_btn");
            assertEquals(rule[1], toast());
        }
        // Only a valid password with a matching repeat gets through, and the registration then
        // logs in and reports loginSuccess.
        type(regiest, "pwd_edit", "secret9");
        type(regiest, "pwd_again_edit", "secret9");
        click(regiest, "regiest_btn");
        awaitEvent("loginSuccess");
        assertTrue(regiest.isFinishing());
        // Robolectric does not deliver activity results on its own, so the finished registration's
        // result code and intent are handed to the login screen by hand; that result is what makes
        // login go on to the member centre and finish.
        shadowOf(login).receiveResult(regiestIntent, shadowOf(regiest).getResultCode(), shadowOf(regiest).getResultIntent());
        assertEquals(TSYMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void findPasswordChecksTheSmsCodeAndSetsTheNewPassword() throws Exception {
        // The account has a mobile, so the find-password flow has a number to send its code to.
        server.addAccount("carol", "old111", "13700000004");
        LoginActivity login = startLogin(host());
        click(login, "findPwd_text");
        FindPasswordActivity find = next(login);
        type(find, "mobile_edit", "13700000004");
        // Completing before any code is typed is refused with the enter-code toast.
        click(find, "complete_btn");
        assertEquals("请录入验证码", toast());
        click(find, "msg_verify_text");
        await(() -> "短信验证码已发送".equals(toast()));
        // A wrong code is sent along with a new password, so the server's rejection shows up as a
        // toast.
        type(find, "verify_code_edit", "000000");
        type(find, "pwd_edit", "new222");
        click(find, "complete_btn");
        await(() -> "短信验证码错误".equals(toast()));
        type(find, "verify_code_edit", server.smsCode("13700000004"));
        click(find, "complete_btn");
        await(find::isFinishing);
        // Success is checked on the server rather than on the screen: the stored password for
        // carol is now the new one.
        assertEquals("new222", server.password("carol"));
    }

    @Test
    public void memberCentreBindsAMobileAndOpensItsPages() throws Exception {
        // An empty mobile leaves the account with something to bind.
        server.addAccount("dave", "secret1", "");
        Activity host = host();
        login(host, "dave", "secret1");
        TSYSDK.getInstance().onEnterMemberCenter(host);
        TSYMainActivity centre = next(host);
        click(centre, "feedback_text");
        Intent page = shadowOf(centre).getNextStartedActivity();
        // The feedback page is an intent whose url extra ends in the help path with the appid
        // query.
        assertTrue(page.getStringExtra("url").endsWith("help/default?appid=tsy10001"));
        click(centre, "bind_mobile_text");
        BindMobileActivity bind = next(centre);
        type(bind, "mobile_edit", "13600000005");
        click(bind, "complete_btn");
        assertEquals("请录入验证码", toast());
        click(bind, "msg_verify_text");
        await(() -> "短信验证码已发送".equals(toast()));
        type(bind, "verify_code_edit", server.smsCode("13600000005"));
        click(bind, "complete_btn");
        await(bind::isFinishing);
        assertEquals("13600000005", server.mobile("dave"));
    }

    @Test
    public void screensOpenInLandscape() throws Exception {
        // The qualifier is set before the activities are built, so that they inflate their
        // landscape layouts.
        RuntimeEnvironment.setQualifiers("land");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // False here confirms that the screen itself sees the landscape qualifier.
        assertFalse(login.isScreenOriatationPortrait(login));
        click(login, "quick_regiest_btn");
        // Quick registration shows a dialog, and its time_text view has to exist in the landscape
        // layout too.
        assertNotNull(dialogView(login, "time_text"));
        assertNotNull(view(Robolectric.buildActivity(RegiestActivity.class).setup().get(), "pwd_again_edit"));
        assertNotNull(view(Robolectric.buildActivity(BindMobileActivity.class).setup().get(), "complete_btn"));
    }
}
