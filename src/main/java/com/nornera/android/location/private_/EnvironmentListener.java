package com.nornera.android.location.private_;

/**
 * Listener registered with the {@link StateTracker}, told of the changes of the device's
 * environment.
 */
public interface EnvironmentListener extends NetworkChangeListener {

}
