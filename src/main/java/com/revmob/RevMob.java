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
  static RevMob session;
  static RevMobBanner banner;
  static RelativeLayout bannerContainer;
  static RelativeLayout.LayoutParams bannerParams;
  static Activity bannerActivity;
  
  private final Activity activity;
  private final String appId;
  private int timeoutInSeconds;
  private RevMobUserGender userGender;
  private int userAgeRangeMin;
  private int userAgeRangeMax;
  private Calendar userBirthday;
  private List<String> userInterests;
  
  private RevMob(Activity paramActivity, String paramString)
  {
    this.activity = paramActivity;
    this.appId = paramString;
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
  public static RevMob startWithListenerForWrapper(final Activity paramActivity, String paramString, final RevMobAdsListener paramRevMobAdsListener)
  {
    final RevMob revMob = new RevMob(paramActivity, paramString);
    session = revMob;
    new Thread(() -> {
      String failure = null;
      try {
        revMob.request("/revmob/sessions", new JSONObject().put("app_id", revMob.appId).toString());
      } catch (Exception e) {
        failure = e.toString();
      }
      final String message = failure;
      paramActivity.runOnUiThread(() -> {
        if (message == null) {
          paramRevMobAdsListener.onRevMobSessionStarted();
        } else {
          paramRevMobAdsListener.onRevMobSessionNotStarted(message);
        }
      });
    }).start();
    return revMob;
  }
  
  /**
   * Time allowed to connect to the server and to read its answer.
   */
  public void setTimeoutInSeconds(int paramInt)
  {
    this.timeoutInSeconds = paramInt;
  }
  
  public void setUserGender(RevMobUserGender paramRevMobUserGender)
  {
    this.userGender = paramRevMobUserGender;
  }
  
  public void setUserAgeRangeMin(int paramInt)
  {
    this.userAgeRangeMin = paramInt;
  }
  
  public void setUserAgeRangeMax(int paramInt)
  {
    this.userAgeRangeMax = paramInt;
  }
  
  public void setUserBirthday(Calendar paramCalendar)
  {
    this.userBirthday = paramCalendar;
  }
  
  public void setUserInterests(List<String> paramList)
  {
    this.userInterests = paramList;
  }
  
  /**
   * Makes a banner, which starts loading at once and is shown by the caller.
   */
  public RevMobBanner createBanner(Activity paramActivity, String paramString)
  {
    return new RevMobBanner(paramActivity, this, paramString);
  }
  
  /**
   * Makes a banner of the default size that reports to the listener.
   */
  public RevMobBanner preLoadBanner(Activity paramActivity, String paramString, RevMobAdsListener paramRevMobAdsListener)
  {
    RevMobBanner revMobBanner = createBanner(paramActivity, paramString);
    revMobBanner.determineDefaultDimensions();
    revMobBanner.setPublisherListener(paramRevMobAdsListener);
    return revMobBanner;
  }
  
  /**
   * Makes a fullscreen ad, which starts loading at once and reports to the listener.
   */
  public RevMobFullscreen createFullscreen(Activity paramActivity, String paramString, RevMobAdsListener paramRevMobAdsListener)
  {
    return new RevMobFullscreen(paramActivity, this, paramString, paramRevMobAdsListener);
  }
  
  /**
   * Listener for a banner shown by the session: it shows the banner once received, and releases it
   * if it fails.
   */
  public RevMobAdsListener createWrapperListenerForPublisher(RevMobAdsListener paramRevMobAdsListener, RevMobBanner paramRevMobBanner)
  {
    return new BannerAdsListener(this, paramRevMobAdsListener, paramRevMobBanner);
  }
  
  /**
   * Width of the activity's screen, in pixels.
   */
  public int screenWidth(Activity paramActivity)
  {
    return paramActivity.getResources().getDisplayMetrics().widthPixels;
  }
  
  /**
   * Shows a banner across the full screen width at the top (gravity 48) or bottom (any other value)
   * of the activity, once it is received.
   */
  public void showBanner(Activity paramActivity, int paramInt, String paramString, RevMobAdsListener paramRevMobAdsListener)
  {
    paramActivity.runOnUiThread(new BannerCreateTask(this, paramActivity, paramString, paramRevMobAdsListener, -144, -144, -144, -144, paramInt));
  }
  
  /**
   * Shows a banner of the given size at the given margins from the activity's top-left corner, once
   * it is received.
   */
  public void showBanner(Activity paramActivity, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, RevMobAdsListener paramRevMobAdsListener)
  {
    paramActivity.runOnUiThread(new BannerCreateTask(this, paramActivity, paramString, paramRevMobAdsListener, paramInt1, paramInt2, paramInt3, paramInt4, 0));
  }
  
  /**
   * Shows the session's banner again after hideBanner.
   */
  public void showBanner(Activity paramActivity)
  {
    paramActivity.runOnUiThread(new BannerShowTask());
  }
  
  public void hideBanner(Activity paramActivity)
  {
    paramActivity.runOnUiThread(new BannerHideTask());
  }
  
  /**
   * Removes the session's banner from the screen and forgets it.
   */
  public void releaseLoadedBanner()
  {
    this.activity.runOnUiThread(new BannerRemover());
  }
  
  /**
   * Asks the server for an ad of a kind (banner or fullscreen) for a placement, with the user's
   * targeting. Blocks: call it off the UI thread.
   */
  public JSONObject fetchAd(String paramString1, String paramString2) throws Exception
  {
    StringBuilder path = new StringBuilder("/revmob/ads/").append(paramString1).append("?app_id=").append(encode(this.appId));
    if (paramString2 != null) {
      path.append("&placement=").append(encode(paramString2));
    }
    if (this.userGender != null) {
      path.append("&gender=").append(this.userGender.name().toLowerCase(Locale.US));
    }
    if (this.userAgeRangeMin > 0) {
      path.append("&age_range_min=").append(this.userAgeRangeMin);
    }
    if (this.userAgeRangeMax > 0) {
      path.append("&age_range_max=").append(this.userAgeRangeMax);
    }
    if (this.userBirthday != null) {
      path.append("&birthday=").append(String.format(Locale.US, "%tF", this.userBirthday));
    }
    if (this.userInterests != null) {
      path.append("&interests=").append(encode(TextUtils.join(",", this.userInterests)));
    }
    return new JSONObject(request(path.toString(), null));
  }
  
  private static String encode(String paramString) throws IOException
  {
    return URLEncoder.encode(paramString, "UTF-8");
  }
  
  // Sends body (when not null) as JSON with a POST, else a GET; answers the body of a 200 reply.
  private String request(String paramString1, String paramString2) throws IOException
  {
    String base = System.getProperty("revmob.url");
    if (base == null) {
      throw new IOException("no RevMob server address (revmob.url)");
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(base + paramString1).openConnection();
    try {
      connection.setConnectTimeout(this.timeoutInSeconds * 1000);
      connection.setReadTimeout(this.timeoutInSeconds * 1000);
      if (paramString2 != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(paramString2.getBytes("UTF-8"));
        out.close();
      }
      if (connection.getResponseCode() != 200) {
        throw new IOException("RevMob server answered " + connection.getResponseCode());
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) > 0) {
        body.write(buffer, 0, n);
      }
      in.close();
      return body.toString("UTF-8");
    } finally {
      connection.disconnect();
    }
  }
}
