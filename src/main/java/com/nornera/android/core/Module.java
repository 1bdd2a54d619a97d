package com.nornera.android.core;

/**
 * A part of the SDK that is initialized once. A module is valid until something rules it out, and
 * active once its initialization has run.
 */
public interface Module
{

  /**
   * Whether the module may be used.
   */
  boolean isValid();

  /**
   * Returns true only when the module is valid, and makes it invalid in the same call.
   */
  boolean isValidAndInvalidate();

  void setInactive();

  void setActive();

  /**
   * Whether the module's initialization has run.
   */
  boolean isActive();

  void setInvalid();

  void setValid();

  /**
   * Whether the module has initialization work to run before it is active.
   */
  boolean requiresInitialization();
}
