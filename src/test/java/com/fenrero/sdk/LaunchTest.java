package com.fenrero.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.LaunchActivity;
import com.zalvidor.shentu.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** T1, and the start: LaunchActivity with the server stand-in, opening the game's first activity. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launchSetsCommonParamsCountsAndOpensTheGame() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("tsy10001", TRequest.getParamsValueByKey("appid"));
        assertEquals("official", TRequest.getParamsValueByKey("agent_rel"));
        assertEquals("android", TRequest.getParamsValueByKey("system"));
        assertEquals(GameActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        await(() -> server.launches() == 1);
        assertEquals("tsy10001", server.lastParams("counter/launch").get("appid"));
    }
}
