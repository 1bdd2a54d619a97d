package com.nornera.android.core;

/**
 * Process-wide state of the SDK: the developer debug flag and the core modules.
 */
public final class Environment
{

  private static volatile boolean sDeveloperDebugEnabled;

  private Environment()
  {
  }

  /**
   * Turns the logs meant for the app's developer on or off.
   */
  public static void setDeveloperDebugEnabled(boolean enabled)
  {
    sDeveloperDebugEnabled = enabled;
  }

  /**
   * Whether the logs meant for the app's developer are on. Off until
   * {@link #setDeveloperDebugEnabled(boolean)} turns them on.
   */
  public static boolean isDeveloperDebugEnabled()
  {
    return sDeveloperDebugEnabled;
  }

  /**
   * The core modules. Each starts valid and inactive. SDK is the shared module: the other areas'
   * modules are valid only while SDK is.
   */
  public enum CoreModulesManager implements Module
  {
    SDK,
    ERROR_UPLOAD,
    STORAGE,
    PERMISSIONS;

    private volatile boolean mValid = true;
    private volatile boolean mActive;

    @Override
    public boolean isValid()
    {
      return mValid;
    }

    @Override
    public synchronized boolean isValidAndInvalidate()
    {
      boolean validAndInvalidate = false;
      if (mValid && SDK.mValid)
      {
        mValid = false;
        validAndInvalidate = true;
      }
      return validAndInvalidate;
    }

    @Override
    public void setInactive()
    {
      mActive = false;
    }

    @Override
    public void setActive()
    {
      mActive = true;
    }

    @Override
    public boolean isActive()
    {
      return mActive;
    }

    @Override
    public void setInvalid()
    {
      mValid = false;
    }

    @Override
    public void setValid()
    {
      mValid = true;
    }

    @Override
    public boolean requiresInitialization()
    {
      return true;
    }
  }
}
