/*
 * Builds LaunchActivity against the SdkServer and checks three things: the common request params
 * it sets, the game activity it opens, and the launch count it reports.
 */
package com.fenrero.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.LaunchActivity;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.zalvidor.shentu.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: LaunchActivity with the server stand-in, opening the game's first activity. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launchSetsCommonParamsCountsAndOpensTheGame() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Setup alone is enough for LaunchActivity to have set these common params.
        assertEquals("tsy10001", TRequest.getParamsValueByKey("appid"));
        assertEquals("official", TRequest.getParamsValueByKey("agent_rel"));
        assertEquals("android", TRequest.getParamsValueByKey("system"));
        // peek leaves the intent in place, so next can still build the game activity from it.
        assertEquals(GameActivity.class.getName(), shadowOf(launch).peekNextStartedActivity().getComponent().getClassName());
        // next consumes the launch intent, so the reads below see only what the game itself
        // started.
        GameActivity game = next(launch);
        // the game's onResume asks for the floating view's overlay permission, after its login request
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The count request finishes asynchronously, so the test polls until the server has
        // counted exactly one launch, then checks that it carried the appid.
        await(() -> server.launches() == 1);
        assertEquals("tsy10001", server.lastParams("counter/launch").get("appid"));
    }
}
