/*
 * Tests BaseController against a StubServer. The stub serves ads, media and click pings and
 * records the request bodies it receives for each path. Each test makes its controller through
 * controller(), which attaches the shared Recorder to a zone name used by that test alone, because
 * pooled ads for a zone are shared across controllers. Background work is awaited with waitFor,
 * which polls while idling the main looper. On-screen timing is driven by idling the looper for
 * set durations.
 */
package com.belbelix.androidsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelix.androidsdk.ui.AdChoicesView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.ref.SoftReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Robolectric runs these on the JVM with a simulated main looper; work posted to it runs only when
 * a test idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseControllerTest {

    /**
     * Records only error, impression and click callbacks, as strings in arrival order, so tests
     * can compare whole event lists. Errors appear as "error " followed by the AdError, such as
     * "error GENERIC".
     */
    static class Recorder extends BaseListener {
        final List<String> events = new ArrayList<>();

        @Override
        void onAdError(AdError adError) {
            events.add("error " + adError);
        }

        @Override
        void onAdImpression() {
            events.add("impression");
        }

        @Override
        void onAdClicked() {
            events.add("clicked");
        }
    }

    private StubServer server;
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty event
     * list.
     */
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        // pointSettingsHere aims the SDK's server setting at this stub. The failed-load test
        // clears the URL system property and then calls it again.
        server = StubServer.start(null).pointSettingsHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Run before every test because the click-threshold test changes this shared
        // configuration.
        DynamicConfiguration.update(null);
    }

    @After
    public void tearDown() {
        // Stopped after each test, so recorded requests never carry over to the next one.
        server.stop();
    }

    private BaseController<Recorder> controller(String zone) {
        BaseController<Recorder> controller = new BaseController<>(activity, "key", zone);
        controller.setListener(listener);
        return controller;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second cap; the final assert fails the test if the condition never held.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // Idling lets callbacks posted to the main looper by background loads run between
            // polls, so the status changes they make become visible.
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static BaseModel model(String json) throws Exception {
        return new BaseModel(new JSONObject(json), "r");
    }

    // Binds the model to a 100x100 view on screen and waits out the visibility time.
    private View showAd(BaseController<Recorder> controller, BaseModel model) {
        FrameLayout root = new FrameLayout(activity);
        View adView = new View(activity);
        root.addView(adView, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        controller.bindAdModel2AdView(adView, model);
        // 1500 ms is past the window the impression test pins: no impression at 500 ms, one by
        // 1500 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        return adView;
    }

    @Test
    public void loadAdFillsTheZonePoolFromTheServerAndSkipsItWhenFull() throws Exception {
        BaseController<Recorder> controller = controller("fill");
        // Asks for three ads, and the server's answer fills the pool with all three.
        controller.loadAd(3, true);
        // IDLE marks a finished load and FAIL a failed one; LOADING is the status in between.
        waitFor(() -> controller.status == BaseController.Status.IDLE);
        assertEquals(3, controller.getPoolAds().size());
        // The request body is JSON that names the zone as "placement".
        assertEquals("fill", new JSONObject(server.received("/belbelix/ads").get(0)).getString("placement"));

        // bufferMin 0: a pool holding any live ad is enough, another controller on the zone shares it.
        controller("fill").loadAd();
        // Still one request, so the second controller's loadAd sent nothing. The count can be
        // checked at once, with no wait.
        assertEquals(1, server.received("/belbelix/ads").size());
        assertEquals(3, controller.getPoolAds().size());
    }

    @Test
    public void loadAdReportsAFailedLoadAndLoadsAgainAfterIt() throws Exception {
        // With the URL property cleared the load reaches no server, so it must end in FAIL with a
        // single GENERIC error.
        System.clearProperty("belbelix.url");
        BaseController<Recorder> controller = controller("fail");
        controller.loadAd();
        // Waits for any status other than LOADING, then checks that it is FAIL rather than IDLE.
        waitFor(() -> controller.status != BaseController.Status.LOADING);
        assertEquals(BaseController.Status.FAIL, controller.status);
        assertEquals(Arrays.asList("error GENERIC"), listener.events);

        // The next loadAd, once the server is reachable, is sent and fills the pool.
        server.pointSettingsHere();
        // A load after FAIL is sent again rather than ignored.
        controller.loadAd();
        waitFor(() -> controller.status == BaseController.Status.IDLE);
        assertEquals(1, controller.getPoolAds().size());
    }

    @Test
    public void poolDropsInvalidAndExpiredAdsAndReportsAnEmptyAnswer() throws Exception {
        BaseController<Recorder> controller = controller("pool");
        // Made by hand and passed straight to onLoadAdSuccess, so no server round trip is
        // involved.
        BaseAdRequest request = new BaseAdRequest("pool", 3, true, null);
        // Of the four entries only the first survives: the second has no id, the third no image,
        // and 7 is not an object.
        controller.onLoadAdSuccess(request, new BaseAdResponse(new JSONObject(
                "{'ads': [{'id': 'ok', 'image': {'url': 'http://i'}}, {'image': {'url': 'http://i'}}, {'id': 'x'}, 7]}")));
        assertEquals(1, controller.getPoolAds().size());
        assertEquals("ok", controller.getPoolAds().get(0).getId());

        // Advancing the clock by 3601 seconds, just over an hour, expires the pooled ad, and
        // getPoolAds no longer returns it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3601));
        assertTrue(controller.getPoolAds().isEmpty());

        // An empty ads array is reported as a GENERIC error, yet the status returns to IDLE rather
        // than FAIL.
        controller.onLoadAdSuccess(request, new BaseAdResponse(new JSONObject("{'ads': []}")));
        assertEquals(Arrays.asList("error GENERIC"), listener.events);
        assertEquals(BaseController.Status.IDLE, controller.status);
    }

    @Test
    public void visibleAdRegistersItsImpressionAndLeavesThePool() throws Exception {
        BaseController<Recorder> controller = controller("impression");
        BaseModel model = model("{'id': 'imp', 'image': {'url': 'http://i'}}");
        // Put straight into the pool so the test can check that the impression takes it out.
        controller.getPoolAds().add(model);
        FrameLayout root = new FrameLayout(activity);
        View adView = new View(activity);
        root.addView(adView, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);

        controller.bindAdModel2AdView(adView, model);
        // After 500 ms on screen there is no impression yet; after 1500 ms in all there is exactly
        // one, and the ad has left the pool.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(listener.events.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("impression"), listener.events);
        assertTrue(controller.getPoolAds().isEmpty());
    }

    @Test
    public void clickRedirectsAVisibleAdAndPingsItsClickUrl() throws Exception {
        BaseController<Recorder> controller = controller("click");
        // A real load, so the pooled model holds the destination URL and id the server sent.
        controller.loadAd(1, true);
        waitFor(() -> controller.status == BaseController.Status.IDLE);
        BaseModel model = controller.getPoolAds().get(0);

        View adView = new View(activity);
        // A view that was never bound or attached is refused, and no redirect happens.
        assertFalse(controller.handleClickOnAdView(model, adView));
        adView = showAd(controller, model);
        assertTrue(controller.handleClickOnAdView(model, adView));

        // The redirect is an ACTION_VIEW intent on the model's destination URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(model.getDestinationUrl(), opened.getDataString());
        assertTrue(listener.events.contains("clicked"));
        // The click ping, to the click path plus the model's id, goes out in the background, so it
        // is awaited rather than checked at once.
        waitFor(() -> server.received("/belbelix/click/" + model.getId()).size() == 1);
    }

    @Test
    public void clickIsRefusedWithoutActivityOrUrl() throws Exception {
        BaseController<Recorder> controller = controller("refuse");
        BaseModel noUrl = model("{'id': 'nourl', 'image': {'url': 'http://i'}}");
        View adView = showAd(controller, noUrl);
        // The ad is bound and on screen, but without a destinationUrl the click is refused.
        assertFalse(controller.handleClickOnAdView(noUrl, adView));

        // An empty soft reference means no activity is held. Then even a model with a
        // destinationUrl is refused, and nothing is started.
        controller.softActivity = new SoftReference<>(null);
        assertFalse(controller.handleClickOnAdView(model("{'id': 'gone', 'destinationUrl': 'http://d'}"), adView));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clickRedirectsOnlyAtTheMinimumTriggerAndNotPastTheMaximum() throws Exception {
        // minClickTrigger 2 with maxClicks 2: only every second click can redirect, and at most
        // two redirects are allowed.
        DynamicConfiguration.update(new JSONObject("{'general': {'minClickTrigger': 2, 'maxClicks': 2}}"));
        BaseController<Recorder> controller = controller("threshold");
        BaseModel model = model("{'id': 'thr', 'image': {'url': 'http://i'}, 'destinationUrl': 'http://d'}");
        View adView = showAd(controller, model);

        List<Boolean> results = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            results.add(controller.handleClickOnAdView(model, adView));
        }
        // Each redirect starts the handle count again; the third click at the trigger is past maxClicks.
        assertEquals(Arrays.asList(false, true, false, true, false, false, false, false), results);
        // The impression comes first from showAd, then one "clicked" per redirect; refused clicks
        // report nothing.
        assertEquals(Arrays.asList("impression", "clicked", "clicked"), listener.events);
    }

    @Test
    public void loadMediaShowsTheImageOrTheVastVideoWithImageFallback() throws Exception {
        BaseController<Recorder> controller = controller("media");
        // The image URL points at the stub server, so the drawable appears only after a real
        // fetch.
        String image = "{'image': {'url': '" + server.url() + "/belbelix/media/a.png'}, ";
        ImageView imageView = new ImageView(activity);
        VideoView videoView = new VideoView(activity);

        controller.loadMedia(model(image + "'id': 'img'}"), imageView, videoView);
        // With no vast field the video view is hidden at once, before the image has arrived.
        assertEquals(View.GONE, videoView.getVisibility());
        waitFor(() -> imageView.getDrawable() != null);

        // The MediaFile text has spaces around the URL; the test only checks that some video path
        // gets set.
        String vast = "<VAST><Ad><MediaFile> " + server.url() + "/belbelix/media/v.mp4 </MediaFile></Ad></VAST>";
        controller.loadMedia(model(image + "'id': 'vid', 'vast': '" + vast + "'}"), imageView, videoView);
        // With a vast field the image view is hidden, the opposite of the image-only case.
        assertEquals(View.GONE, imageView.getVisibility());
        waitFor(() -> shadowOf(videoView).getVideoPath() != null);
        // A click on the loaded video starts VideoActivity.
        videoView.performClick();
        assertEquals(VideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A VAST document with no MediaFile falls back to the image: image visible, video gone.
        controller.loadMedia(model(image + "'id': 'bad', 'vast': '<VAST/>'}"), imageView, videoView);
        waitFor(() -> imageView.getVisibility() == View.VISIBLE && videoView.getVisibility() == View.GONE);
    }

    @Test
    public void adChoicesOpenTheirUrlAndExtraFieldsFillTheirViews() throws Exception {
        BaseController<Recorder> controller = controller("extras");
        String icon = server.url() + "/belbelix/media/icon.png";
        AdChoicesView choicesView = new AdChoicesView(activity);
        // The link comes first and the icon URL second, as the click and drawable checks below
        // show.
        controller.bindAdChoice(choicesView, new AdChoices("http://choices", icon));
        choicesView.performClick();
        assertEquals("http://choices", shadowOf(activity).getNextStartedActivity().getDataString());

        FrameLayout layout = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setId(1);
        ImageView logo = new ImageView(activity);
        logo.setId(2);
        layout.addView(title);
        layout.addView(logo);
        // Maps each extra field's name to the id of its view inside layout.
        HashMap<String, Integer> ids = new HashMap<>();
        ids.put("title", 1);
        ids.put("logo", 2);
        controller.connectExtraFieldsToView(layout, ids, Arrays.asList(
                new ExtraFieldModel("title", ExtraFieldModel.Type.TEXT, "Hello"),
                new ExtraFieldModel("logo", ExtraFieldModel.Type.IMAGE, icon)));
        // Text is set at once. The logo image, like the AdChoices icon, loads in the background
        // and is awaited.
        assertEquals("Hello", title.getText().toString());
        waitFor(() -> logo.getDrawable() != null && choicesView.getDrawable() != null);
    }
}
