/*
 * Base class for the Robolectric tests. One SdkServer starts when the class loads. Before each
 * test the server is reset, the SDK cache file is deleted and storage permissions are granted.
 * After each test the statics kept by TSYSDK, TRequest, NoticeDialog, xUtils, the com.quicksdk
 * singletons and PlatformSDK are cleared. Helpers drive activities and dialogs by resource name
 * and pump the main looper until a condition holds, while Recorder turns each listener call into a
 * line in events that tests match by prefix.
 */
package com.fenrero.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.zalvidor.shentu.PlatformSDK;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import sdkserver.SdkServer;

/** Starts the server stand-in, resets the app's singletons between tests, records listener calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The server is reset before each test rather than restarted.
     */
    protected static final SdkServer server;

    static {
        try {
            server = SdkServer.start();
        } catch (Exception e) {
            // A checked exception cannot leave a static initializer, so it is wrapped; the class
            // then fails to load and its tests fail.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** What the SDK's and the bridge's listeners were told, in order. */
    protected final List<String> events = new ArrayList<>();
    /**
     * Implements every SDK and bridge listener, so one object can be handed to each API under
     * test.
     */
    protected final Recorder recorder = new Recorder();

    @Before
    public void resetServer() {
        server.reset();
        // Deleting the SDK cache file keeps data saved in one test from reaching the next.
        new File(Constants.CACHE_PATH, Constants.CACHE_FILE_NAME).delete();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void resetStatics() throws Exception {
        // Statics outlive a test, so each singleton, flag and map is reset through reflection, and
        // the next getInstance then builds a fresh object.
        setStatic(TSYSDK.class, "instance", null);
        setStatic(TSYSDK.class, "fristopen", 0);
        TSYSDK.USER_SIGN = "";
        ((Map<?, ?>) field(TRequest.class, null, "commonParams")).clear();
        setStatic(NoticeDialog.class, "instance", null);
        setStatic(x.Ext.class, "app", null);
        // Each listed com.quicksdk class needs a static field named instance; a missing class or
        // field throws and fails the test.
        for (String name : new String[]{"QuickSDK", "User", "Payment", "Sdk", "Extend"}) {
            setStatic(Class.forName("com.quicksdk." + name), "instance", null);
        }
        PlatformSDK.setListener(null);
    }

    /** Runs the main looper until the condition holds (network answers arrive there). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of idling the main looper and sleeping 10 ms, about ten
        // seconds, so answers posted from other threads get delivered before the final check.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected void awaitEvent(String prefix) throws InterruptedException {
        await(() -> lastEvent().startsWith(prefix));
    }

    protected String lastEvent() {
        // Gives an empty string when nothing is recorded, so prefix checks stay false until the
        // first event.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /** Creates and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // T comes from the caller's assignment; if the intent names another class, the cast fails
        // there.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Each call consumes one recorded intent, so repeated calls walk through the started
        // activities.
        return open(shadowOf(from).getNextStartedActivity());
    }

    protected static View view(Activity activity, String name) {
        return activity.findViewById(TSYResourceUtil.getId(activity, name));
    }

    protected static void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    protected static void click(Activity activity, String name) {
        view(activity, name).performClick();
        // Idling runs any work the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog that holds the named view, and gives that view. */
    protected static View dialogView(Activity activity, String name) throws InterruptedException {
        int id = TSYResourceUtil.getId(activity, name);
        // The latest dialog must exist, be showing and hold the view, so a closed or different
        // dialog keeps the wait going.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens LoginActivity through TSYSDK.onSDKLogin from a game activity that ran TSYSDK.init. */
    protected LoginActivity startLogin(Activity host) throws Exception {
        TSYSDK.init(host);
        // The recorder receives the login outcome, and next builds the LoginActivity from the
        // intent this call started.
        TSYSDK.getInstance().onSDKLogin(host, "", recorder);
        return next(host);
    }

    /** Logs the account in through LoginActivity and waits for the game's answer. */
    protected LoginActivity login(Activity host, String name, String password) throws Exception {
        LoginActivity login = startLogin(host);
        type(login, "userName_edit", name);
        type(login, "passWord_edit", password);
        click(login, "login_btn");
        // Returns only once the recorder's latest event is a loginSuccess.
        awaitEvent("loginSuccess");
        return login;
    }

    protected static Activity host() {
        // setup takes the bare activity through create, start and resume, which is enough to host
        // SDK calls.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static Object field(Class<?> cls, Object target, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Each callback appends one line that starts with a fixed word; the bridge callbacks record
     * ok, uid, token, code and msg, but not the name.
     */
    protected class Recorder implements TSYInterface.OnLoginListener, TSYInterface.OnLogoutListener, TSYInterface.OnPayListener,
            TSYInterface.OnEnterGameListener, TSYInterface.OnAuthenticateListener, PlatformSDK.Listener {
        public void onLoginSuccess(String json) { events.add("loginSuccess " + json); }
        public void onLoginCancel() { events.add("loginCancel"); }
        public void onloginFailed(int code) { events.add("loginFailed"); }
        public void onLogoutSuccess(String json) { events.add("logout " + json); }
        public void onPayCancel() { events.add("payCancel"); }
        public void onPaySuccess(String json) { events.add("paySuccess " + json); }
        public void onPayFailed() { events.add("payFailed"); }
        public void onEnterGameSuccess(String json) { events.add("enterGame " + json); }
        public void onEnterGameFailed(String json) { events.add("enterGameFailed " + json); }
        public void onSuccess(String json) { events.add("auth " + json); }
        public void onFailed(String json) { events.add("authFailed " + json); }
        public void onQuickLogin(boolean ok, String uid, String name, String token, String code, String msg) {
            events.add("quickLogin " + ok + " " + uid + " " + token + " " + code + " " + msg);
        }
        public void onQuickSwitchAccount(boolean ok, String uid, String name, String token, String code, String msg) {
            events.add("quickSwitch " + ok + " " + uid + " " + token + " " + code + " " + msg);
        }
        public void onLogout() { events.add("quickLogout"); }
        public void onExit() { events.add("quickExit"); }
    }
}
