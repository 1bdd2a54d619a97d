/*
 * Holds one ad session's app id, timeout and user targeting, and makes banners and fullscreen ads
 * that call back into fetchAd. fetchAd turns the targeting into a query string, and request
 * performs a blocking HTTP exchange against the base address in the revmob.url system property.
 * Both must run off the UI thread, so the session start and the banner and fullscreen constructors
 * each start their own thread for it. Banner show, hide and remove requests go through
 * runOnUiThread as tasks, so they run in order on the UI thread.
 */
package com.revmob;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.revmob.ads.banner.RevMobBanner;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The RevMob session: talks to the RevMob ad server, whose address is the revmob.url setting, and
 * makes banner and fullscreen ads. One banner at a time is shown by the session itself, held in the
 * shared banner fields.
 */
public class RevMob
{
  /**
   * Replaced by every start, so session() answers the most recent session even while its server
   * call is still in flight.
   */
  static RevMob session;
  static RevMobBanner banner;
  static RelativeLayout bannerContainer;
  static RelativeLayout.LayoutParams bannerParams;
  static Activity bannerActivity;
  
  /**
   * The activity given at start; releaseLoadedBanner posts its work through this one, not through
   * a caller's activity.
   */
  private final Activity activity;
  private final String appId;
  /**
   * In seconds, multiplied by 1000 for both the connect and read timeouts. Left at zero,
   * HttpURLConnection waits without limit.
   */
  private int timeoutInSeconds;
  private RevMobUserGender userGender;
  /**
   * Zero or less means unset: fetchAd sends each age bound only when it is positive.
   */
  private int userAgeRangeMin;
  private int userAgeRangeMax;
  private Calendar userBirthday;
  private List<String> userInterests;
  
  private RevMob(Activity activity, String appId)
  {
    this.activity = activity;
    this.appId = appId;
  }
  
  /**
   * The session started last, or null before the first start.
   */
  public static RevMob session()
  {
    return session;
  }
  
  /**
   * Starts a session for the app: the server is told of it in the background, then the listener
   * hears onRevMobSessionStarted, or onRevMobSessionNotStarted with the reason.
   */
  public static RevMob startWithListenerForWrapper(final Activity activity, String appId, final RevMobAdsListener listener)
  {
    final RevMob revMob = new RevMob(activity, appId);
    // Set before the server answers, so the session is usable at once and stays set even if the
    // start then fails.
    session = revMob;
    new Thread(() -> {
      // Any exception, including a missing revmob.url or a non-200 answer, becomes the failure
      // message through its toString.
      String failure = null;
      try {
        // A POST whose body is the app id as JSON; the reply body is read and ignored.
        revMob.request("/revmob/sessions", new JSONObject().put("app_id", revMob.appId).toString());
      } catch (Exception e) {
        failure = e.toString();
      }
      final String message = failure;
      // Both outcomes reach the listener on the UI thread. The listener is called without a null
      // check, so it must be given.
      activity.runOnUiThread(() -> {
        if (message == null) {
          listener.onRevMobSessionStarted();
        } else {
          listener.onRevMobSessionNotStarted(message);
        }
      });
    }).start();
    return revMob;
  }
  
  /**
   * Time allowed to connect to the server and to read its answer.
   */
  public void setTimeoutInSeconds(int timeoutInSeconds)
  {
    this.timeoutInSeconds = timeoutInSeconds;
  }
  
  public void setUserGender(RevMobUserGender userGender)
  {
    this.userGender = userGender;
  }
  
  public void setUserAgeRangeMin(int userAgeRangeMin)
  {
    this.userAgeRangeMin = userAgeRangeMin;
  }
  
  public void setUserAgeRangeMax(int userAgeRangeMax)
  {
    this.userAgeRangeMax = userAgeRangeMax;
  }
  
  public void setUserBirthday(Calendar userBirthday)
  {
    this.userBirthday = userBirthday;
  }
  
  public void setUserInterests(List<String> userInterests)
  {
    this.userInterests = userInterests;
  }
  
  /**
   * Makes a banner, which starts loading at once and is shown by the caller.
   */
  public RevMobBanner createBanner(Activity activity, String placement)
  {
    return new RevMobBanner(activity, this, placement);
  }
  
  /**
   * Makes a banner of the default size that reports to the listener.
   */
  public RevMobBanner preLoadBanner(Activity activity, String placement, RevMobAdsListener listener)
  {
    // createBanner has already started the fetch; the size and listener are set afterwards on the
    // same thread.
    RevMobBanner revMobBanner = createBanner(activity, placement);
    revMobBanner.determineDefaultDimensions();
    revMobBanner.setPublisherListener(listener);
    return revMobBanner;
  }
  
  /**
   * Makes a fullscreen ad, which starts loading at once and reports to the listener.
   */
  public RevMobFullscreen createFullscreen(Activity activity, String placement, RevMobAdsListener listener)
  {
    return new RevMobFullscreen(activity, this, placement, listener);
  }
  
  /**
   * Listener for a banner shown by the session: it shows the banner once received, and releases it
   * if it fails.
   */
  public RevMobAdsListener createWrapperListenerForPublisher(RevMobAdsListener publisherListener, RevMobBanner banner)
  {
    return new BannerAdsListener(this, publisherListener, banner);
  }
  
  /**
   * Width of the activity's screen, in pixels.
   */
  public int screenWidth(Activity activity)
  {
    return activity.getResources().getDisplayMetrics().widthPixels;
  }
  
  /**
   * Shows a banner across the full screen width at the top (Gravity.TOP) or bottom (any other value)
   * of the activity, once it is received.
   */
  public void showBanner(Activity activity, int gravity, String placement, RevMobAdsListener listener)
  {
    // runOnUiThread runs the task at once when already on the UI thread, otherwise it queues it,
    // so this may be called from any thread.
    activity.runOnUiThread(new BannerCreateTask(this, activity, placement, listener, -144, -144, -144, -144, gravity));
  }
  
  /**
   * Shows a banner of the given size at the given margins from the activity's top-left corner, once
   * it is received.
   */
  public void showBanner(Activity activity, String placement, int leftMargin, int topMargin, int width, int height, RevMobAdsListener listener)
  {
    activity.runOnUiThread(new BannerCreateTask(this, activity, placement, listener, leftMargin, topMargin, width, height, 0));
  }
  
  /**
   * Shows the session's banner again after hideBanner.
   */
  public void showBanner(Activity activity)
  {
    activity.runOnUiThread(new BannerShowTask());
  }
  
  public void hideBanner(Activity activity)
  {
    activity.runOnUiThread(new BannerHideTask());
  }
  
  /**
   * Removes the session's banner from the screen and forgets it.
   */
  public void releaseLoadedBanner()
  {
    // Goes through the session's own activity, so the caller needs no activity to release the
    // banner.
    this.activity.runOnUiThread(new BannerRemover());
  }
  
  /**
   * Asks the server for an ad of a kind (banner or fullscreen) for a placement, with the user's
   * targeting. Blocks: call it off the UI thread.
   */
  public JSONObject fetchAd(String kind, String placement) throws Exception
  {
    // For example, appId "a b", kind "banner" and placement "top" give
    // "/revmob/ads/banner?app_id=a+b&placement=top". kind is appended without encoding; here
    // callers pass only "banner" and "fullscreen".
    StringBuilder path = new StringBuilder("/revmob/ads/").append(kind).append("?app_id=").append(encode(this.appId));
    if (placement != null) {
      path.append("&placement=").append(encode(placement));
    }
    if (this.userGender != null) {
      // MALE becomes "male". Locale.US keeps the lowercasing independent of the device's locale.
      path.append("&gender=").append(this.userGender.name().toLowerCase(Locale.US));
    }
    if (this.userAgeRangeMin > 0) {
      path.append("&age_range_min=").append(this.userAgeRangeMin);
    }
    if (this.userAgeRangeMax > 0) {
      path.append("&age_range_max=").append(this.userAgeRangeMax);
    }
    if (this.userBirthday != null) {
      // %tF writes the calendar's date as year-month-day with four, two and two digits.
      path.append("&birthday=").append(String.format(Locale.US, "%tF", this.userBirthday));
    }
    if (this.userInterests != null) {
      // Joined with commas before encoding, so ["sports", "music"] is sent as "sports%2Cmusic".
      path.append("&interests=").append(encode(TextUtils.join(",", this.userInterests)));
    }
    // A reply that is not a JSON object makes the constructor throw JSONException. The banner and
    // fullscreen callers catch it and report onRevMobAdNotReceived.
    return new JSONObject(request(path.toString(), null));
  }
  
  private static String encode(String value) throws IOException
  {
    // The declared IOException covers UnsupportedEncodingException, which UTF-8, a charset every
    // JVM supports, does not raise.
    return URLEncoder.encode(value, "UTF-8");
  }
  
  // Sends requestBody (when not null) as JSON with a POST, else a GET; answers the body of a 200 reply.
  private String request(String path, String requestBody) throws IOException
  {
    // Read on every request, so a changed property takes effect on the next call. A missing
    // property fails before any connection is opened.
    String base = System.getProperty("revmob.url");
    if (base == null) {
      throw new IOException("no RevMob server address (revmob.url)");
    }
    // path starts with "/", so base is expected to hold a scheme and host without a trailing
    // slash.
    HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
    try {
      connection.setConnectTimeout(this.timeoutInSeconds * 1000);
      connection.setReadTimeout(this.timeoutInSeconds * 1000);
      if (requestBody != null) {
        // With output enabled the request is sent as a POST; without a body it stays a GET.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(requestBody.getBytes("UTF-8"));
        // The body must be fully written before getResponseCode, which completes the request.
        out.close();
      }
      // Any status other than 200, even another 2xx, is a failure; the exception carries the code.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("RevMob server answered " + connection.getResponseCode());
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      // Copies in 4 KB chunks until read signals the end of the stream.
      while ((n = in.read(buffer)) > 0) {
        body.write(buffer, 0, n);
      }
      in.close();
      // Decoded as UTF-8 whatever charset the reply declares.
      return body.toString("UTF-8");
    } finally {
      // Runs on every path, including the non-200 throw and a failed write.
      connection.disconnect();
    }
  }
}
