/*
 * Checks the ad screen shown after a login. With no ad on the server it closes by itself; with one
 * it loads the image, opens the ad's link on a tap and closes on its close button.
 */
package com.fenrero.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.fenrero.sdk.AppTestBase;

import org.junit.Test;

/** The ad after a login. */
public class AdActivityTest extends AppTestBase {

    @Test
    public void adIsShownAndOpensItsLinkOrThePageCloses() throws Exception {
        server.addAccount("alice", "secret1", "");
        Activity host = host();
        login(host, "alice", "secret1");
        AdActivity.launch(host);
        AdActivity none = next(host);
        // No ad is set yet, so the screen finishes without showing anything.
        await(none::isFinishing);

        server.setAd("https://ad.example/gift");
        AdActivity.launch(host);
        AdActivity ad = next(host);
        // The image loads asynchronously, so the test polls until the ImageView has a drawable.
        await(() -> ((ImageView) view(ad, "ad_img")).getDrawable() != null);
        click(ad, "ad_img");
        assertEquals("https://ad.example/gift", shadowOf(ad).getNextStartedActivity().getStringExtra("url"));
        click(ad, "ad_close");
        assertEquals(true, ad.isFinishing());
    }
}
