/*
 * Collects the SDK's critical errors as JSON reports and posts them asynchronously to the address
 * in the nornera.errors.url system property followed by "/errors". All state is static. init
 * stores the context and config, and reports built before start wait in sPending. start sends that
 * queue and switches notifyError to sending at once. Extra params added through addExtraParam live
 * in a preferences entry and are read back into every report. Sending is skipped when the property
 * is unset or the config sets "enabled" to false.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Module;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.data.local.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the errors the SDK catches: each is logged, and sent to the error upload endpoint (at
 * the address of the setting nornera.errors.url) together with the extra params. Errors notified
 * before {@link #start(Context)} are kept and sent when it runs.
 */
public final class CriticalErrorManager
{

  /** The setting (Java system property) that holds the error upload's base address. */
  public static final String URL_SETTING = "nornera.errors.url";

  private static final String TAG = Logger.makeTag(CriticalErrorManager.class);
  private static final String UPLOAD_PATH = "/errors";
  private static final String ENTRY = "nornera_critical_errors";
  private static final String KEY_PARAMS = "extra_params";

  /**
   * The application context set by init or start. While it is null, reports use AppContext.get()
   * instead.
   */
  private static Context sContext;
  private static JSONObject sConfig;
  private static boolean sStarted;
  /**
   * Reports built before start, guarded by the class lock like the other static state.
   */
  private static final List<JSONObject> sPending = new ArrayList<JSONObject>();

  private CriticalErrorManager()
  {
  }

  /**
   * Sets up the manager.
   *
   * @param config the critical error part of the SDK's configuration, or null when there is none;
   *               when it holds "enabled": false, errors are only logged, not sent
   */
  public static synchronized void init(Context context, JSONObject config)
  {
    // Keeping the application context keeps an Activity out of a static field.
    sContext = context.getApplicationContext();
    sConfig = config;
  }

  /**
   * Starts sending errors, first the ones notified until now.
   */
  public static synchronized void start(Context context)
  {
    // The context from init wins when init ran first; start only fills the context in when it is
    // missing.
    if (sContext == null)
    {
      sContext = context.getApplicationContext();
    }
    sStarted = true;
    // The queue is drained in the order the errors were notified while the lock is held, so no
    // report can be added during the flush.
    for (JSONObject report : sPending)
    {
      send(report);
    }
    sPending.clear();
  }

  /**
   * Adds a param sent with every error from now on. The params are kept in the preferences, so
   * errors of later launches carry them before this is called again.
   */
  public static synchronized void addExtraParam(Context context, String key, Object value)
  {
    SharedPreferencesManager.Entry entry = SharedPreferencesManager.getInstance(context).getEntry(ENTRY);
    try
    {
      // All params are stored as one JSON object string. A missing entry starts from "{}", and a
      // put with an existing key replaces its value.
      JSONObject params = new JSONObject(entry.getString(KEY_PARAMS, "{}"));
      params.put(key, value);
      entry.put(KEY_PARAMS, params.toString()).commit();
    }
    catch (JSONException e)
    {
      Logger.e(TAG, "Extra param not kept: " + key, e);
    }
  }

  /**
   * Reports an error of the module, leaving the module as it is.
   */
  public static void notifyError(String tag, Throwable error, Module module)
  {
    notifyError(tag, error, module, false);
  }

  /**
   * Reports an error of the module.
   *
   * @param invalidateModule when true the module is made invalid, so the part that failed runs
   *                         nothing more; the error is then sent only if it was the one that made
   *                         the module invalid (later errors of the module are only logged)
   */
  public static synchronized void notifyError(String tag, Throwable error, Module module,
      boolean invalidateModule)
  {
    Logger.e(tag, "Critical error in module " + module, error);

    // isValidAndInvalidate is only called when invalidation is asked for. When the module was
    // already invalid, the error is logged above but no report is built.
    if (invalidateModule && !module.isValidAndInvalidate())
    {
      return;
    }

    JSONObject report = new JSONObject();
    try
    {
      report.put("tag", tag);
      report.put("module", String.valueOf(module));
      report.put("error", error.getClass().getName());
      report.put("message", error.getMessage());
      report.put("stack_trace", Log.getStackTraceString(error));
      report.put("time", System.currentTimeMillis());
      // Without any context the report simply has no "params" field.
      Context context = sContext != null ? sContext : AppContext.get();
      if (context != null)
      {
        report.put("params", new JSONObject(SharedPreferencesManager.getInstance(context)
            .getEntry(ENTRY).getString(KEY_PARAMS, "{}")));
      }
    }
    catch (JSONException e)
    {
      // A JSONException leaves a partial report, which is still queued or sent.
      Logger.e(TAG, "Error report incomplete", e);
    }

    if (sStarted)
    {
      send(report);
    }
    else
    {
      sPending.add(report);
    }
  }

  private static void send(final JSONObject report)
  {
    final String baseUrl = System.getProperty(URL_SETTING);
    // These are checked at send time rather than at notify time, so queued reports follow the
    // property and config as they stand when start runs.
    if (baseUrl == null || (sConfig != null && !sConfig.optBoolean("enabled", true)))
    {
      return;
    }
    final Context context = sContext != null ? sContext : AppContext.get();
    Communication.executeAsync(new SimpleHttpRequestBuilder()
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        // The report object itself becomes the JSON body of the request sent to the base address
        // plus "/errors".
        JsonRequestParams params = new JsonRequestParams(context, baseUrl + UPLOAD_PATH);
        params.setBody(report);
        return params;
      }

      @Override
      public Object convert(byte[] data) throws Throwable
      {
        // The answer's body is not needed, so nothing is converted.
        return null;
      }
    }, null);
  }
}
