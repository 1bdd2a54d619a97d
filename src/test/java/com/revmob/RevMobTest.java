/*
 * Tests the RevMob facade against a local StubServer, under Robolectric with a 360dp-wide xxhdpi
 * screen. It covers starting a session, showing, hiding, releasing and placing banners, the
 * failure path without a server address, and fullscreen ads in FullscreenActivity. One listener
 * records every callback as a string in heard. await idles the main looper between checks so that
 * posted work can run. RevMob keeps its session, banner, bannerParams and bannerContainer in
 * static fields, so setUp clears the session and each test starts its own.
 */
package com.revmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-xxhdpi")
public class RevMobTest {

    /**
     * Events are kept in the order they arrive; the not-started and not-received events carry the
     * message they were given.
     */
    private final List<String> heard = new ArrayList<>();
    private final RevMobAdsListener listener = new RevMobAdsListener() {
        public void onRevMobSessionStarted() { heard.add("started"); }
        public void onRevMobSessionNotStarted(String message) { heard.add("notStarted " + message); }
        public void onRevMobAdReceived() { heard.add("received"); }
        public void onRevMobAdNotReceived(String message) { heard.add("notReceived " + message); }
        public void onRevMobAdClicked() { heard.add("clicked"); }
        public void onRevMobAdDisplayed() { heard.add("displayed"); }
        public void onRevMobAdDismissed() { heard.add("dismissed"); }
    };
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(null).pointSettingsHere();
        // Clears the static session so that one test's session cannot leak into the next.
        RevMob.session = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the UI thread until the listener has heard an event starting with prefix (10 s at most). */
    private void await(String prefix) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. It scans the whole list, so an event heard earlier
        // still matches; that is why heard is cleared before a second wait for the same event.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : heard) {
                if (event.startsWith(prefix)) {
                    return;
                }
            }
        }
        throw new AssertionError("never heard " + prefix + ", heard " + heard);
    }

    private RevMob startSession() throws InterruptedException {
        RevMob revMob = RevMob.startWithListenerForWrapper(activity, "app-1", listener);
        await("started");
        // The session is kept statically, and session() returns the very instance that start
        // returned.
        assertSame(revMob, RevMob.session());
        return revMob;
    }

    @Test
    public void bannerShowsFullWidthOrPlacedAndHidesShowsAgainAndReleases() throws Exception {
        RevMob revMob = startSession();
        // The session request the server received carried the app id.
        assertTrue(server.received("/revmob/sessions").get(0).contains("app-1"));

        revMob.showBanner(activity, Gravity.TOP, "home", listener);
        await("received");
        // The banner's text comes from the stub server and names both the app id and the
        // placement.
        assertTrue(RevMob.banner.getText().toString().contains("banner ad for app app-1, placement home"));
        assertEquals(View.VISIBLE, RevMob.banner.getVisibility());
        assertTrue(heard.contains("displayed"));
        // 360dp at xxhdpi is 1080 pixels; the default 320 by 50 scales to 168.
        assertEquals(1080, RevMob.bannerParams.width);
        assertEquals(168, RevMob.bannerParams.height);
        // TOP is combined with horizontal centring, and the container is added directly to the
        // activity's content view.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, RevMob.bannerContainer.getGravity());
        assertSame(activity.findViewById(android.R.id.content), RevMob.bannerContainer.getParent());

        // Hiding only sets the banner to GONE; showBanner(activity) makes the same banner visible
        // again without a new request.
        revMob.hideBanner(activity);
        assertEquals(View.GONE, RevMob.banner.getVisibility());
        revMob.showBanner(activity);
        assertEquals(View.VISIBLE, RevMob.banner.getVisibility());

        // The container is kept in a local variable because releasing the banner nulls the static
        // fields.
        View container = RevMob.bannerContainer;
        revMob.releaseLoadedBanner();
        assertNull(RevMob.banner);
        // Releasing the banner also detaches its container from the content view.
        assertNull(container.getParent());

        // Without clearing, await("received") would match the event from the first banner at once.
        heard.clear();
        // The placed banner uses x and y as its left and top margins, and takes width and height
        // as given in pixels: 300 by 60, not scaled as the default size is.
        revMob.showBanner(activity, "side", 10, 20, 300, 60, listener);
        await("received");
        assertEquals(View.VISIBLE, RevMob.banner.getVisibility());
        assertEquals(10, RevMob.bannerParams.leftMargin);
        assertEquals(20, RevMob.bannerParams.topMargin);
        assertEquals(300, RevMob.bannerParams.width);
        assertEquals(60, RevMob.bannerParams.height);
    }

    @Test
    public void withoutAServerTheSessionFailsAndAFailedBannerIsReleased() throws Exception {
        // With the revmob.url property cleared, the session has no server address and reports
        // notStarted.
        System.clearProperty("revmob.url");
        RevMob revMob = RevMob.startWithListenerForWrapper(activity, "app-1", listener);
        await("notStarted");

        revMob.showBanner(activity, Gravity.BOTTOM, "home", listener);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The container is attached at once, before the failure arrives.
        assertEquals(1, content.getChildCount());
        await("notReceived");
        // The message is the IOException's toString. After the failure, the banner and its
        // container are released and the content view is empty again.
        assertTrue(heard.toString(), heard.contains("notReceived java.io.IOException: no RevMob server address (revmob.url)"));
        assertNull(RevMob.banner);
        assertNull(RevMob.bannerContainer);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void fullscreenOpensAndClosesByButtonOrWithAnimationAfterAClick() throws Exception {
        RevMob revMob = startSession();
        RevMobFullscreen fullscreen = revMob.createFullscreen(activity, "pause", listener);
        // The show call is remembered, and FullscreenActivity is started once the ad is received.
        fullscreen.show(); // before it is received: it opens once received
        await("received");
        // Robolectric only records the started intent, so the test builds each FullscreenActivity
        // itself from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());

        FullscreenActivity shown = Robolectric.buildActivity(FullscreenActivity.class, started).setup().get();
        assertTrue(heard.contains("displayed"));
        // The container's child at index 1 acts as the close button: clicking it dismisses the ad
        // and finishes the activity.
        shown.container.getChildAt(1).performClick();
        assertTrue(heard.contains("dismissed"));
        assertTrue(shown.isFinishing());

        // A second activity from the same intent tests the click path separately from the close
        // path.
        FullscreenActivity clicked = Robolectric.buildActivity(FullscreenActivity.class, started).setup().get();
        clicked.adView.performClick();
        assertTrue(heard.contains("clicked"));
        // A click on the ad opens an ACTION_VIEW intent and starts the container's animation. The
        // children are removed and the activity finishes only after that animation has run.
        assertEquals(Intent.ACTION_VIEW, shadowOf(clicked).getNextStartedActivity().getAction());
        assertNotNull(clicked.container.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the 300 ms fade-out ends
        assertEquals(0, clicked.container.getChildCount());
        assertTrue(clicked.isFinishing());
    }
}
