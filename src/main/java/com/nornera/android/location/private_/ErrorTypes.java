/*
 * Groups the location module's error triggers. Each constant is a shared, process-wide validity
 * and activity switch that follows the Module contract.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;

/**
 * Error types of the location module.
 */
public final class ErrorTypes {

  private ErrorTypes() {
  }

  /**
   * The part of the location module that started a piece of work. Errors are reported under it,
   * and a trigger made invalid by an error runs nothing more. Each starts valid and inactive, and
   * is valid only while the SDK module is.
   */
  public enum Trigger implements Module {
    /**
     * Enum constants are single instances, so their flags are shared by every user in the process.
     */
    GEOFENCING,
    CONFIGURABLE_MODELS,
    LOCATION,
    CROWD_SOURCING,
    SERVICE_ERROR;

    private volatile boolean valid = true;
    private volatile boolean active;

    @Override
    public boolean isValid() {
      // False while the SDK module is invalid, even if this trigger's own flag is still true.
      // setValid alone cannot bring it back in that case.
      return valid && Environment.CoreModulesManager.SDK.isValid();
    }

    /**
     * Test-and-clear under the constant's lock, so of several concurrent callers on a valid
     * trigger only one gets true.
     */
    @Override
    public synchronized boolean isValidAndInvalidate() {
      boolean validAndInvalidate = false;
      if (isValid()) {
        valid = false;
        validAndInvalidate = true;
      }
      return validAndInvalidate;
    }

    @Override
    public void setInactive() {
      active = false;
    }

    @Override
    public void setActive() {
      active = true;
    }

    @Override
    public boolean isActive() {
      return active;
    }

    @Override
    public void setInvalid() {
      valid = false;
    }

    @Override
    public void setValid() {
      valid = true;
    }

    /**
     * Never needs initialization.
     */
    @Override
    public boolean requiresInitialization() {
      return false;
    }
  }
}
