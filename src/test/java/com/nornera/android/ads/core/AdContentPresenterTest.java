/*
 * Tests how AdContentPresenter routes a click through its bound listener and how it tracks video
 * playback. Each presenter has an empty bindViewAd because only the listener logic matters here.
 * All listeners count onClick in one shared counter, so the counts build up across the cases in
 * the order they run.
 */
package com.nornera.android.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.private_.Advertisement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdContentPresenterTest {

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final AtomicInteger clicks = new AtomicInteger();

  /**
   * A fresh presenter for each case, because each case binds a different listener.
   */
  private AdContentPresenter<Advertisement> presenter() {
    return new AdContentPresenter<Advertisement>(new AdContentView(activity)) {
      @Override
      protected void bindViewAd(@NonNull AdContentView view, @NonNull Advertisement ad) {
      }
    };
  }

  /**
   * overrides answers shouldOverrideDefault and canHandle answers canHandleClick; onClick raises
   * the shared counter.
   */
  private AdContentPresenter.AdContentListener listener(final boolean overrides, final boolean canHandle) {
    return new AdContentPresenter.AdContentListener() {
      @Override
      public boolean shouldOverrideDefault() {
        return overrides;
      }

      @Override
      public boolean canHandleClick(Advertisement ad) {
        return canHandle;
      }

      @Override
      public void onClick() {
        clicks.incrementAndGet();
      }
    };
  }

  @Test
  public void handleAdClickFollowsTheListener() throws Exception {
    Advertisement ad = new Advertisement(new JSONObject()
        .put("id", "a1").put("type", "display_small").put("click_url", "http://example.invalid/a1"));
    // The controller's listener keeps only the interface defaults; handleAdClick takes a
    // controller, but these cases check none of its callbacks.
    AdController controller = new AdController(activity, new AdController.Listener() {
    });

    // No listener: not handled.
    assertFalse(presenter().handleAdClick(ad, controller));

    // A listener that overrides the default handles the click itself: no AdActivity.
    AdContentPresenter<Advertisement> overriding = presenter();
    overriding.bindAd(ad, listener(true, false));
    assertTrue(overriding.handleAdClick(ad, controller));
    // The counter reaches 1 through the overriding listener's onClick, and no activity is started.
    assertEquals(1, clicks.get());
    assertNull(shadowOf(activity).getNextStartedActivity());

    // A listener that cannot handle the click: not handled, onClick not called.
    AdContentPresenter<Advertisement> refusing = presenter();
    refusing.bindAd(ad, listener(false, false));
    assertFalse(refusing.handleAdClick(ad, controller));
    // Still 1: canHandleClick returned false, so onClick was skipped.
    assertEquals(1, clicks.get());

    // The default: AdActivity manages the click.
    AdContentPresenter<Advertisement> handling = presenter();
    handling.bindAd(ad, listener(false, true));
    assertTrue(handling.handleAdClick(ad, controller));
    // Now 2 after the default path, which also starts AdActivity from the host activity.
    assertEquals(2, clicks.get());
    assertEquals(AdActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void videoAdIsReadyToPlayWhilePaused() throws Exception {
    AdContentPresenter<Advertisement> presenter = presenter();
    presenter.bindAd(new Advertisement(new JSONObject()
        .put("id", "v1").put("type", "display_small").put("video", true)), listener(false, false));
    // A playing video is not ready to play; after a pause the presenter reports it ready again.
    presenter.adEventListener.onPlay();
    assertFalse(presenter.isReadyToPlay());
    presenter.adEventListener.onPause();
    assertTrue(presenter.isReadyToPlay());
  }
}
