/*
 * Starts SDK modules. The first eligible module runs a one-time global setup under a class lock,
 * and then each module is started in a background task. The global setup covers the device version
 * check, logging, storage, authentication, critical-error reporting, SDK state, a dependency check
 * and a credentials check. In the background, each module is activated under its own lock. The SDK
 * module cascades into error upload, storage and configurable models, the location features, and
 * then ads and analytics when a valid client id exists. Ads starts analytics, and analytics starts
 * configurable models. Any throwable goes to CriticalErrorManager instead of propagating.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.os.Build;

import com.nornera.android.ads.FirstOpeningTracker;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.notification.NotificationAdsManager;
import com.nornera.android.ads.private_.AdAnalytics;
import com.nornera.android.ads.private_.AdsConfigManager;
import com.nornera.android.ads.private_.AdsSdkState;
import com.nornera.android.ads.private_.GeofenceConfigurationManager;
import com.nornera.android.ads.private_.LocationSdkChecker;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.serialization.json.PersistentJsonableManager;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoPrivate;

import java.util.Locale;

public class AdsInitializer {

  /**
   * Checked twice around the class lock so that the global setup runs only once per process.
   */
  @AccessedByTests
  private static boolean initialized;

  private static final String logTag = Logger.makeTag(AdsInitializer.class);

  /**
   * Uses the shared options instance for every module and for the modules it cascades into.
   */
  public static void initialize(Context context, com.nornera.android.core.Module... modules) {
    AppContext.set(context);

    for (com.nornera.android.core.Module module : modules) {
      initModule(context, NorneRaOptions.getInstance(context), module);
    }
  }

  public static void initialize(Context context, NorneRaOptions options, com.nornera.android.core.Module... modules) {
    AppContext.set(context);

    for (com.nornera.android.core.Module module : modules) {
      initModule(context, options, module);
    }
  }

  /**
   * Skips invalid, already active or non-initialising modules. Nested calls take the same path, so
   * a module requested twice is activated only once.
   */
  private static void initModule(final Context context, final NorneRaOptions options, final com.nornera.android.core.Module module) {
    if (module.isValid() &&
        !module.isActive() &&
        (module.requiresInitialization())) {

      try {

        if (!initialized) {
          synchronized (AdsInitializer.class) {
            if(!initialized) {

              // On an unsupported device the module is invalidated, and initialized is still set
              // so setup never retries. The method then returns without scheduling any background
              // work.
              if (!Validator.isValidSDKVersion()) {
                module.setInvalid();
                DevLogger.w(String.format(Locale.US, "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
                    Build.VERSION_CODES.ICE_CREAM_SANDWICH, Build.VERSION.SDK_INT));
                initialized = true;
                return;
              }

              Environment.setDeveloperDebugEnabled(options.isLogEnabled());

              DevLogger.i(context, "NorneRa Ads 3.0.6 is running");

              // Storage is set up before authentication and SDK state, which are initialised after
              // it.
              PersistentJsonableManager.init(context, 30006);

              AuthenticationHolder.initialize(context, options.getAdsKey());

              CriticalErrorManager.init(AppContext.get(), AdsConfigManager.getCriticalErrorConfig(AppContext.get()));

              addCriticalErrorParams(context);

              AdsSdkState.setUp(context);

              /* Validate dependencies */
              Validator.libraryDependencies();

              // Missing credentials invalidate the SDK module. Every AdsModule then reports
              // isValid false, because its validity depends on the SDK module.
              if (!AdsSdkState.hasCredentials(AppContext.get())) {
                if (module.equals(AdsSetup.Modules.adsModuleName)) {
                  DevLogger.e("Error: Ad init without id or secret.  You must call NorneRa.init with your credentials before trying to show Ads");
                } else {
                  DevLogger.e("Error: NorneRa.init called without any id or secret");
                }

                AdsSetup.Modules.sdkModule.setInvalid();
              }
            }

            // Set even when credentials are missing, so later calls skip straight to scheduling.
            initialized = true;
          }
        }

        ThreadPool.executeInBackground(new Runnable() {
          @Override
          public void run() {
            try {
              synchronized (module) {

                // Rechecked under the module's lock because another background task may have
                // activated it after the outer check.
                if (!(module.isActive() || !module.requiresInitialization())) {

                  if (AdsSetup.Modules.sdkModule.equals(module)) {

                    // Each nested initModule schedules its own background task and returns
                    // quickly, because global setup is already done.
                    initModule(AppContext.get(), options, Environment.CoreModulesManager.ERROR_UPLOAD);
                    initModule(AppContext.get(), options, Environment.CoreModulesManager.STORAGE);
                    initModule(AppContext.get(), options, AdsSetup.Modules.configurableModelsName);

                    if (LocationSdkChecker.isLocationSdkAvailable()) {

                      InLocoPrivate.initConfigurableModels(AppContext.get());

                      InLocoPrivate.initLocation(AppContext.get());

                      InLocoPrivate.initCrowdSourcing(AppContext.get());
                    }

                    // Ads and ads analytics start only when the stored client id passes
                    // validation.
                    if (Validator.clientId(AuthenticationHolder.getAuthenticationId(AppContext.get()))) {

                      initModule(AppContext.get(), options, AdsSetup.Modules.adsModuleName);
                      initModule(AppContext.get(), options, AdsSetup.Modules.adsAnalyticsName);

                      if (LocationSdkChecker.isLocationSdkAvailable()) {

                        InLocoPrivate.initGeofencing(AppContext.get());

                        // NOTE - we only registerlistener if locationSDK exists
                        if (NotificationAdsManager.isEnabled(AppContext.get())) {
                          NotificationAdsManager notificationAdsManager = NotificationAdsManager.getInstance(AppContext.get());
                          InLocoPrivate.Geofencing.registerListener(AppContext.get(), NotificationAdsManager.GeofenceListener.class, notificationAdsManager.getGeofenceCategory());
                        }

                        if (LocationSdkChecker.isGeofenceConfigurationEnabled(AppContext.get())) {
                          GeofenceConfigurationManager geofenceConfigurationManager = GeofenceConfigurationManager.getInstance(AppContext.get());
                          InLocoPrivate.Geofencing.registerListener(AppContext.get(), GeofenceConfigurationManager.GeofenceListener.class, geofenceConfigurationManager.getGeofenceCategory());
                        }
                      }
                    }

                    if (LocationSdkChecker.isLocationSdkAvailable()) {
                      InLocoPrivate.requestLocationRefresh(AppContext.get());
                    }
                  }

                  else if (AdsSetup.Modules.adsModuleName.equals(module)){

                    // Outside development mode, logs the device id the developer can add to get
                    // test ads.
                    if (!options.isDevelopmentEnvironment()) {
                      DevLogger.i(String.format("To get test ads on this device, call norneRaOptions.setDevelopmentDevices(\"%s\");",
                          Device.getDevelopmentDeviceId(AppContext.get())));
                    }

                    initModule(AppContext.get(), options, AdsSetup.Modules.adsAnalyticsName);

                    FirstOpeningTracker.track(AppContext.get());

                  } else if (AdsSetup.Modules.adsAnalyticsName.equals(module)) {

                    initModule(AppContext.get(), options, AdsSetup.Modules.configurableModelsName);

                    AdAnalytics.start(AppContext.get());

                  } else if (AdsSetup.Modules.configurableModelsName.equals(module)) {

                    AdsConfigManager.refresh(AppContext.get(), null);

                  } else if (AdsSetup.Modules.errorUploadModule.equals(module)) {

                    CriticalErrorManager.start(AppContext.get());
                  }

                  // A module with no branch above, such as STORAGE, is only marked active.
                  module.setActive();
                }
              }
            } catch (final Throwable error) {
              CriticalErrorManager.notifyError(logTag, error, Environment.CoreModulesManager.SDK, true);
            }
          }
        });
      } catch (Throwable error) {
        CriticalErrorManager.notifyError(logTag, error, Environment.CoreModulesManager.SDK, true);
      }
    }
  }

  /**
   * Both keys get the same client id, or an empty string when it is missing. The dev flag comes
   * from the shared options instance, not the options passed to initialize.
   */
  private static void addCriticalErrorParams(Context context) {
    CriticalErrorManager.addExtraParam(context, "app_id", AuthenticationHolder.getClientIdOrEmpty(AppContext.get()));
    CriticalErrorManager.addExtraParam(context, "ads_app_id", AuthenticationHolder.getClientIdOrEmpty(AppContext.get()));
    CriticalErrorManager.addExtraParam(context, "dev", NorneRaOptions.getInstance(context).isDevelopmentEnvironment());
  }
}
