/* Stand-in for the Leadbolt (AppTracker) SDK (com.apptracker.android): only what the mediation listeners use; no network is reached. */
package com.apptracker.android.listener;

public interface AppModuleListener {
    void onMediaFinished(boolean completed);

    void onModuleCached(String location);

    void onModuleLoaded(String location);

    void onModuleClicked(String location);

    void onModuleClosed(String location);

    void onModuleFailed(String location, String error, boolean isCached);
}
