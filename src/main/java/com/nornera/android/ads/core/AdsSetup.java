/*
 * Defines the module type used for the ad features and the fixed set of module instances the
 * initializer compares against. An AdsModule is valid only while its own flag is set, the core SDK
 * module is valid and the device version is supported. Its active flag is atomic and is set after
 * the background start-up completes. Modules holds three named AdsModule instances next to
 * references to core modules and collects all six in one list.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.core.Environment;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdsSetup
{

  static
  {
    // The switch value is the constant 2, which always takes the default branch, so this block
    // leaves SaltedDelayedTask debugging off.
    switch (2)
    {
      case 0:
        SaltedDelayedTask.setDebugEnabled(true);
        break;
      default:
        break;
    }
  }

  public static boolean isDevelopmentEnvironment(Context context)
  {
    return NorneRaOptions.getInstance(context).isDevelopmentEnvironment();
  }

  public static class AdsModule implements com.nornera.android.core.Module
  {

    /**
     * Cleared by setInvalid or isValidAndInvalidate.
     */
    private boolean valid = true;
    private AtomicBoolean initialized = new AtomicBoolean(false);

    @Override public boolean isValid()
    {
      return valid && Environment.CoreModulesManager.SDK.isValid() && Validator.isValidSDKVersion();
    }

    /**
     * Succeeds only once. It returns true and clears valid when the module and the SDK module are
     * both valid, and a second call returns false. Unlike isValid, it does not check the device
     * version.
     */
    @Override public boolean isValidAndInvalidate()
    {
      boolean validAndInvalidate = false;
      if (valid && Environment.CoreModulesManager.SDK.isValid())
      {
        valid = false;
        validAndInvalidate = true;
      }
      return validAndInvalidate;
    }

    @Override public void setInactive()
    {
      this.initialized.set(false);
    }

    @Override public void setActive()
    {
      this.initialized.set(true);
    }

    @Override public boolean isActive()
    {
      return initialized.get();
    }

    @Override public void setInvalid()
    {
      valid = false;
    }

    @Override public void setValid()
    {
      valid = true;
    }

    @Override public boolean requiresInitialization()
    {
      return true;
    }
  }

  public static final class Modules
  {

    /**
     * These instances do not override equals, so the initializer's comparisons match by identity;
     * toString only supplies a readable name.
     */
    public static final AdsModule adsModuleName = new AdsModule()
    {
      @Override public String toString()
      {
        return "Ads";
      }
    };
    public static final AdsModule configurableModelsName = new AdsModule()
    {
      @Override public String toString()
      {
        return "Configurable Models";
      }
    };
    public static final AdsModule adsAnalyticsName = new AdsModule()
    {
      @Override public String toString()
      {
        return "Ads Analytics";
      }
    };
    public static final com.nornera.android.core.Module sdkModule = Environment.CoreModulesManager.SDK;
    static final com.nornera.android.core.Module errorUploadModule = Environment.CoreModulesManager.ERROR_UPLOAD;
    static final com.nornera.android.core.Module permissionsModule =
        Environment.CoreModulesManager.PERMISSIONS;

    /**
     * A mutable copy holding all six modules, including the core SDK, error upload and permissions
     * modules.
     */
    public static final List<com.nornera.android.core.Module> allModules =
        new ArrayList<com.nornera.android.core.Module>(
            Arrays.asList(adsModuleName, configurableModelsName, adsAnalyticsName, sdkModule,
                errorUploadModule, permissionsModule));
  }
}
