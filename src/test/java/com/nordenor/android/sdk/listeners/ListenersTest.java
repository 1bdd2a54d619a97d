/*
 * Tests each ad-network listener by feeding it callbacks, either directly or through the network's
 * ad classes, and checking what reaches the app-side listeners installed in setUp. Every app-side
 * callback appends a short token to events, while log text goes to logs; heard compares and clears
 * events, so one test can check several phases in turn. The interstitial flag decides whether the
 * shared view counts as an interstitial, which changes how some listeners report. Timed behavior
 * is driven by advancing the main looper's clock with idle, while await polls for results of real
 * network requests answered by StubServer.
 */
package com.nordenor.android.sdk.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinAd;
import com.apptracker.android.nativead.ATNativeAdCollection;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.jirbo.adcolony.AdColonyAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.ads.private_.AdsSdkState;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.ClientNativeAdListener;
import com.nordenor.android.sdk.networks.adapters.wrappers.AppLovinNativeWrapper;
import com.nordenor.android.sdk.networks.adapters.wrappers.FacebookNativeWrapper;
import com.nordenor.android.sdk.networks.adapters.wrappers.InMobiNativeWrapper;
import com.nordenor.android.sdk.networks.adapters.revmob.BannerViewWrapper;
import com.nordenor.android.sdk.networks.adapters.wrappers.LeadboltNativeWrapper;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.revmob.FullscreenActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.presage.Presage;
import stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each network's stand-in drives its listener; the app's listeners record what reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ListenersTest {

    /**
     * The view listener and the native-ad listener write to this one list, so tests assert their
     * interleaved order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Never cleared, so lastLog and contains see everything logged during the test.
     */
    private final List<String> logs = new ArrayList<>();
    /**
     * Read on every isInterstitial call, so setting it mid-test affects only listeners that
     * consult the view afterwards.
     */
    private boolean interstitial;
    private AbstractAdClientView view;
    private AdClientNativeAd nativeAd;

    @Before
    public void setUp() {
        // The activity is taken through setup so the view has a live context; the anonymous
        // subclass answers isInterstitial from the flag.
        view = new AbstractAdClientView(Robolectric.buildActivity(Activity.class).setup().get()) {
            @Override
            public boolean isInterstitial() {
                return interstitial;
            }
        };
        // Each callback maps to a fixed token; the loading token carries the network's system
        // name, so a test sees which network announced the load.
        view.setClientAdListener(new ClientAdListenerExtended() {
            public void onReceivedAd(AbstractAdClientView v) { events.add("received"); }
            public void onFailedToReceiveAd(AbstractAdClientView v) { events.add("failed"); }
            public void onLoadingAd(AbstractAdClientView v, String systemName) { events.add("loading " + systemName); }
            public void onShowAdScreen(AbstractAdClientView v) { events.add("screen"); }
            public void onClosedAd(AbstractAdClientView v) { events.add("closed"); }
            public void onLogState(String text) { logs.add(text); }
            // JS error messages are dropped and never appear in events or logs.
            public void onPrintJSErrorMessage(String text) { }
        });
        // The loaded token carries the flag and the failed token the message, which prints as
        // "null" when the network passes none.
        nativeAd = new AdClientNativeAd(new ClientNativeAdListener() {
            public void onLoadedAd(AdClientNativeAd ad, boolean isLoaded) { events.add("loaded " + isLoaded); }
            public void onReceivedAd(AdClientNativeAd ad) { events.add("received"); }
            public void onFailedToReceiveAd(AdClientNativeAd ad, String message) { events.add("failed " + message); }
            public void onShowAdScreen(AdClientNativeAd ad) { events.add("screen"); }
        });
    }

    /** Asserts what the app heard since the last call. */
    private void heard(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        // Clearing makes the next call see only later events; called with no arguments it asserts
        // nothing arrived.
        events.clear();
    }

    private void lastLog(String expected) {
        // Throws IndexOutOfBoundsException when nothing has been logged yet.
        assertEquals(expected, logs.get(logs.size() - 1));
    }

    private void idle(long millis) {
        // Advances the main looper's clock, running delayed posts such as load timeouts that fall
        // due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, at most 5 s, until the app heard count events. */
    private void await(int count) throws InterruptedException {
        // 500 rounds of 10 ms give the limit; a timeout returns silently, so the following heard
        // call is what fails.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            // Each round first runs the work queued on the main looper, then sleeps so other
            // threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void adColonyReportsTheFirstOutcomeOnly() {
        AdColonyListener listener = new AdColonyListener(view);
        listener.onAdColonyAdAvailabilityChange(true, "zone");
        // The repeated availability change adds nothing: the expected list holds one loading and
        // one received.
        listener.onAdColonyAdAvailabilityChange(true, "zone");
        new AdColonyAd("zone").withListener(listener).show();
        heard("loading ADCOLONY", "received");

        AdColonyListener noFill = new AdColonyListener(view);
        new AdColonyAd("").withListener(noFill).show();
        // With an empty zone the show already produced failed, so this later availability change
        // is ignored.
        noFill.onAdColonyAdAvailabilityChange(true, "");
        heard("failed");
    }

    @Test
    public void airPushReportsOnceAndTimesOut() {
        AirPushListener listener = new AirPushListener(view);
        listener.onAdLoaded();
        // The error after the load is dropped, and the 5 s idle shows no timeout failure fires
        // once an outcome was reported.
        listener.onError(AirPushListener.ErrorType.NETWORK_ERROR, "late");
        idle(5000);
        listener.onAdClicked();
        heard("received", "screen");

        // A listener that never hears back reports failed once 5 s of looper time pass, logging
        // the end-of-loading-time reason.
        new AirPushListener(view);
        idle(5000);
        heard("failed");
        lastLog("AIR_PUSH: failed to receive ad: End of loading time.");

        interstitial = true;
        // As an interstitial, an error whose message says an ad is in cache counts as loading, not
        // failed.
        new AirPushListener(view).onError(AirPushListener.ErrorType.NETWORK_ERROR, "ad available in cache");
        heard("loading AIR_PUSH");
    }

    @Test
    public void appLovinReportsDisplayAndFailure() {
        AppLovinListener listener = new AppLovinListener(view);
        AppLovinAd.loadNextAd("zone", listener);
        // The load-and-show pair yields one received; adHidden maps to closed and the later empty
        // zone to failed.
        new AppLovinAd().show(listener);
        listener.adHidden(null);
        AppLovinAd.loadNextAd("", listener);
        heard("received", "closed", "failed");
    }

    @Test
    public void appLovinNativeFillsTheWrapper() {
        AppLovinNativeWrapper wrapper = new AppLovinNativeWrapper();
        AppLovinNativeListener listener = new AppLovinNativeListener(nativeAd, wrapper);
        AppLovinNativeAd.loadNativeAds("zone", listener);
        AppLovinNativeAd.loadNativeAds("", listener);
        // A success reports loaded true and fills the wrapper; the empty zone fails with the
        // message "No ads".
        heard("loaded true", "failed No ads");
        assertEquals("zone", wrapper.getTextAsset("title_asset"));
    }

    @Test
    public void appnextReportsTheLoadHalfASecondLater() {
        AppnextListener listener = new AppnextListener(view);
        listener.adLoaded();
        // The load is reported on a delayed post, so nothing is heard until the looper advances
        // 500 ms.
        heard();
        idle(500);
        listener.adOpened();
        listener.adError("no ads");
        heard("loading APPNEXT", "received", "failed");
    }

    @Test
    public void chartboostReportsOneClose() {
        ChartboostListener listener = new ChartboostListener(view);
        listener.didCacheInterstitial("home");
        listener.didDisplayInterstitial("home");
        listener.didDismissInterstitial("home");
        // Dismiss and close both arrive, yet only one closed event is reported.
        listener.didCloseInterstitial("home");
        listener.didFailToLoadInterstitial("home", CBError.CBImpressionError.NO_AD_FOUND);
        heard("loading CHARTBOOST", "received", "closed", "failed");
        // The log line ends with the CBError constant's name.
        lastLog("CHARTBOOST: failed to receive ad: NO_AD_FOUND");
    }

    @Test
    public void facebookBannerReportsLoadAndNoFill() {
        FacebookBannerListener listener = new FacebookBannerListener(view);
        // The non-empty placement loads; the empty one fails with a no-fill error whose text
        // reaches the log.
        for (String placement : new String[] {"placement", ""}) {
            AdView adView = new AdView(placement);
            adView.setAdListener(listener);
            adView.loadAd();
        }
        heard("received", "failed");
        lastLog("FACEBOOK: failed to receive ad: Error: No fill");
    }

    @Test
    public void facebookInterstitialIsReceivedOnImpression() {
        FacebookInterstitialListener listener = new FacebookInterstitialListener(view);
        com.facebook.ads.InterstitialAd ad = new com.facebook.ads.InterstitialAd("placement");
        ad.setAdListener(listener);
        // By the expected order, the load reports loading and received comes with the show.
        ad.loadAd();
        ad.show();
        listener.onInterstitialDismissed(ad);
        heard("loading FACEBOOK", "received", "closed");
    }

    @Test
    public void facebookNativeFillsTheWrapperAndPassesANullError() {
        FacebookNativeWrapper wrapper = new FacebookNativeWrapper();
        FacebookNativeListener listener = new FacebookNativeListener(nativeAd, wrapper);
        NativeAd ad = new NativeAd("placement");
        ad.setAdListener(listener);
        ad.loadAd();
        listener.onLoggingImpression(ad);
        // The impression reports received, and the null error still reaches the app as "failed
        // null".
        listener.onError(ad, null);
        heard("loaded true", "received", "failed null");
        assertEquals("placement", wrapper.getTextAsset("title_asset"));
        // The wrapper is marked as having impressions and minimal display time handled by the
        // network itself.
        assertTrue(wrapper.isImpressionsSentBySupportNetwork() && wrapper.isShowedMinimalTimeFromSupportNetwork());
    }

    @Test
    public void flurryReportsBannerAndInterstitial() {
        FlurryListener listener = new FlurryListener(view);
        FlurryAdBanner banner = new FlurryAdBanner("space");
        banner.setListener(listener);
        banner.fetchAd();
        // One listener serves both formats: the banner goes straight to received, while
        // interstitials report loading first; the empty space fails.
        for (String space : new String[] {"space", ""}) {
            FlurryAdInterstitial ad = new FlurryAdInterstitial(space);
            ad.setListener(listener);
            ad.fetchAd();
            ad.displayAd();
        }
        heard("received", "loading FLURRY", "received", "failed");
    }

    @Test
    public void inMobiBannerReportsOneOutcomeOrTimesOut() {
        InMobiBannerListener listener = new InMobiBannerListener(view);
        InMobiBanner banner = new InMobiBanner(1);
        banner.setListener(listener);
        banner.load();
        // A second successful load adds no second received.
        banner.load();
        heard("received");

        InMobiBannerListener late = new InMobiBannerListener(view);
        // The timer reports failed after 5 s; the successful load that follows is ignored, leaving
        // failed as the only event.
        late.startTimer();
        idle(5000);
        banner.setListener(late);
        banner.load();
        heard("failed");
    }

    @Test
    public void inMobiInterstitialIgnoresASuccessAfterFailure() {
        InMobiInterstitialListener listener = new InMobiInterstitialListener(view);
        InMobiInterstitial ad = new InMobiInterstitial(1, listener);
        ad.load();
        ad.show();
        heard("loading IN_MOBI_V3", "received");

        InMobiInterstitialListener failing = new InMobiInterstitialListener(view);
        new InMobiInterstitial(0, failing).load();
        // A success arriving after the failure is dropped.
        failing.onAdLoadSucceeded(null);
        heard("failed");
        // The log line carries the failure message from the id-0 load.
        lastLog("IN_MOBI_V3: failed to receive ad: Request failed: REQUEST_INVALID");
    }

    @Test
    public void inMobiNativeFillsTheWrapperAndPassesANullStatus() {
        InMobiNativeWrapper wrapper = new InMobiNativeWrapper();
        InMobiNativeListener listener = new InMobiNativeListener(nativeAd, wrapper);
        new InMobiNative(7, listener).load();
        // Id 7 loads and id 0 fails with REQUEST_INVALID; the null status is passed on as "failed
        // null".
        new InMobiNative(0, listener).load();
        listener.onAdLoadFailed(null, null);
        heard("loaded true", "failed Request failed: REQUEST_INVALID", "failed null");
        // The title asset holds the loaded id as text.
        assertEquals("7", wrapper.getTextAsset("title_asset"));
    }

    @Test
    public void inneractiveBannerHidesOnFailureAndReportsOnce() {
        InneractiveBannerListener listener = new InneractiveBannerListener(view, false);
        // The empty id fails first and hides the view; the later successful load reports nothing
        // because an outcome was already given.
        for (String appId : new String[] {"", "app"}) {
            InneractiveAdView adView = new InneractiveAdView(appId);
            adView.setBannerAdListener(listener);
            adView.loadAd();
        }
        heard("failed");
        assertEquals(View.GONE, view.getVisibility());

        // With null arguments the log line has no reason suffix; only the log is checked here, not
        // events.
        new InneractiveBannerListener(view, true).inneractiveBannerFailed(null, null);
        lastLog("INNERACTIVE: failed to receive ad");
    }

    @Test
    public void inneractiveInterstitialReportsNotReadyBeforeFailure() {
        InneractiveInterstitialListener listener = new InneractiveInterstitialListener(view);
        InneractiveInterstitialView ad = new InneractiveInterstitialView("app");
        ad.setInterstitialAdListener(listener);
        ad.loadAd();
        ad.showAd();
        InneractiveInterstitialView empty = new InneractiveInterstitialView("");
        empty.setInterstitialAdListener(listener);
        empty.loadAd();
        heard("loading INNERACTIVE", "received", "failed");
        // The not-ready message is logged before the failure line, so it is searched with contains
        // instead of lastLog.
        assertTrue(logs.contains("INNERACTIVE: ad not ready"));
    }

    @Test
    public void leadboltReportsOneClick() {
        LeadboltListener listener = new LeadboltListener(view);
        listener.onModuleCached("inapp");
        listener.onModuleLoaded("inapp");
        listener.onModuleClicked("inapp");
        // The second click adds no second screen event.
        listener.onModuleClicked("inapp");
        listener.onModuleClosed("inapp");
        listener.onModuleFailed("inapp", "no ad", false);
        heard("loading LEADBOLT", "received", "screen", "closed", "failed");
    }

    @Test
    public void leadboltNativeFillsTheWrapper() {
        LeadboltNativeWrapper wrapper = new LeadboltNativeWrapper();
        LeadboltNativeListener listener = new LeadboltNativeListener(nativeAd, wrapper);
        ATNativeAdCollection.load("placement", listener);
        ATNativeAdCollection.load("", listener);
        // onAdsLoaded with null reports "failed null" rather than loaded.
        listener.onAdsLoaded(null);
        heard("loaded true", "failed No placement", "failed null");
        assertEquals("placement", wrapper.getTextAsset("title_asset"));
    }

    @Test
    public void moPubBannerNamesTheErrorCode() {
        MoPubBannerListener listener = new MoPubBannerListener(view);
        for (String adUnit : new String[] {"unit", ""}) {
            MoPubView banner = new MoPubView(adUnit);
            banner.setBannerAdListener(listener);
            banner.loadAd();
        }
        heard("received", "failed");
        // The error code's name appears in brackets after the network prefix.
        lastLog("MO_PUB: failed to receive ad: Mopub: [MISSING_AD_UNIT_ID]");
        listener.onBannerFailed(null, null);
        // A null code prints as [null] instead of throwing.
        lastLog("MO_PUB: failed to receive ad: Mopub: [null]");
    }

    @Test
    public void moPubInterstitialClearsReadinessBeforeFailure() {
        MoPubInterstitialListener listener = new MoPubInterstitialListener(view);
        MoPubInterstitial ad = new MoPubInterstitial("unit");
        ad.setInterstitialAdListener(listener);
        ad.load();
        ad.show();
        MoPubInterstitial empty = new MoPubInterstitial("");
        empty.setInterstitialAdListener(listener);
        empty.load();
        heard("loading MO_PUB", "received", "failed");
        // The not-ready message precedes the failure log, hence contains rather than lastLog.
        assertTrue(logs.contains("MO_PUB: ad not ready"));
    }

    @Test
    public void mobFoxReportsNoFill() {
        MobFoxBannerListener listener = new MobFoxBannerListener(view);
        // Each direct callback maps to exactly one event: loaded to received, clicked to screen,
        // no fill to failed.
        listener.onBannerLoaded(view);
        listener.onBannerClicked(view);
        listener.onNoFill(view);
        heard("received", "screen", "failed");
    }

    @Test
    public void mobvistaInterstitialReportsLoadShowAndClose() {
        MobvistaInterstitialListener listener = new MobvistaInterstitialListener(view);
        listener.onInterstitialLoadSuccess();
        listener.onInterstitialShowSuccess();
        listener.onInterstitialClosed();
        heard("loading MOBVISTA", "received", "closed");
    }

    @Test
    public void mobvistaReportsLoadReceiptAndFailure() {
        MobvistaListener listener = new MobvistaListener(view);
        // Here onAdLoaded maps to loading and onAdReceived to received.
        listener.onAdLoaded();
        listener.onAdReceived();
        listener.onFailedAd();
        heard("loading MOBVISTA", "received", "failed");
    }

    @Test
    public void myTargetBannerStartsOnLoad() {
        MyTargetBannerListener listener = new MyTargetBannerListener(view);
        MyTargetView banner = new MyTargetView(5);
        banner.setListener(listener);
        banner.load();
        MyTargetView empty = new MyTargetView(0);
        empty.setListener(listener);
        empty.load();
        heard("received", "failed");
        // A successful load leaves the banner started.
        assertTrue(banner.isStarted());
    }

    @Test
    public void myTargetInterstitialReportsLoadDisplayAndDismiss() {
        MyTargetInterstitialListener listener = new MyTargetInterstitialListener(view);
        InterstitialAd ad = new InterstitialAd(5);
        ad.setListener(listener);
        ad.load();
        ad.show();
        listener.onDismiss(ad);
        heard("loading MY_TARGET", "received", "closed");
    }

    @Test
    public void nativeXFetchesOnceTheSessionStarts() {
        // A started session with a placement reports loading; an empty placement fails after the
        // session starts.
        new NativeXListener(view, "placement").createSessionCompleted(true, false, "session");
        new NativeXListener(view, "").createSessionCompleted(true, false, "session");
        // A failed session reports failed without any loading event.
        new NativeXListener(view, "placement").createSessionCompleted(false, false, null);
        heard("loading NATIVEX", "failed", "failed");
    }

    @Test
    public void oguryTakesReadinessFromPresage() {
        OguryListener listener = new OguryListener(view);
        // Load reports loading and show reports received, the readiness coming from Presage.
        Presage.getInstance().load(listener);
        Presage.getInstance().show(listener);
        listener.onAdClosed();
        heard("loading OGURY", "received", "closed");
    }

    @Test
    public void revMobShowsTheBannerOnceReceived() throws Exception {
        // StubServer answers the network's requests; stopping it in finally keeps a failed
        // assertion from leaving it running.
        StubServer server = StubServer.start(null).pointSettingsHere();
        try {
            BannerViewWrapper wrapper = new BannerViewWrapper(view.getContext());
            // Constructing the listener alone starts the request; await gives the background
            // answer time to arrive.
            new RevMobListener(view, view.getContext(), "placement", "app", wrapper);
            await(1);
            heard("received");
            // Once received, the banner the listener placed first in the wrapper is visible.
            assertEquals(View.VISIBLE, wrapper.getChildAt(0).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void revMobInterstitialLoadsAndShows() throws Exception {
        StubServer server = StubServer.start(null).pointSettingsHere();
        try {
            RevMobInterstitialAdapter adapter = new RevMobInterstitialAdapter(view, view.getContext(), "placement", "app");
            await(1);
            // Showing starts FullscreenActivity, and building it runs that screen so the show can
            // complete before events are checked.
            adapter.showInterstitial();
            Robolectric.buildActivity(FullscreenActivity.class).setup();
            heard("loading REV_MOB", "received");
        } finally {
            server.stop();
        }
    }

    @Test
    public void inLocoBannerFailsWithTheErrorName() throws Exception {
        // Authentication and SDK state are initialized before the AdView is created.
        AuthenticationHolder.initialize(view.getContext(), "app-key");
        AdsSdkState.setUp(view.getContext());
        // The server is stopped right after settings point at it, so the request fails with
        // NETWORK_ERROR.
        StubServer.start(null).pointSettingsHere().stop();
        com.nornera.android.ads.AdView adView = new com.nornera.android.ads.AdView(view.getContext());
        adView.setAdListener(new InLocoAdViewListener(view));
        adView.loadAd(new AdRequest());
        await(1);
        heard("failed");
        lastLog("IN_LOCO_MEDIA: failed to receive ad: NETWORK_ERROR");
    }

    @Test
    public void inLocoInterstitialLoadsAndOpens() throws Exception {
        StubServer server = StubServer.start(null).pointSettingsHere();
        try {
            AuthenticationHolder.initialize(view.getContext(), "app-key");
            AdsSdkState.setUp(view.getContext());
            com.nornera.android.ads.interstitial.InterstitialAd ad =
                    new com.nornera.android.ads.interstitial.InterstitialAd(view.getContext());
            ad.setInterstitialAdListener(new InLocoInterstitialListener(view));
            ad.loadAd(new AdRequest());
            await(1);
            ad.show();
            // show starts an activity; building AdActivity from that intent runs it so the
            // listener is called.
            Robolectric.buildActivity(AdActivity.class, shadowOf((Activity) view.getContext()).getNextStartedActivity()).setup();
            heard("loading IN_LOCO_MEDIA", "received");
        } finally {
            server.stop();
        }
    }
}
