/*
 * Checks each observed view on the main looper every 100 ms, starting with one check at once. A
 * view counts as visible when it is shown, on screen and covers at least the given percentage of
 * its area. Once it has stayed visible without a break for minTime, its model id joins the
 * impression set, the view stops being watched and the controller is told. Ids already in the set
 * are never watched again. clear cancels every pending check and forgets the impressions.
 */
package com.belbelix.androidsdk;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Watches bound ad views and registers an impression once a view has shown enough of itself for
 * long enough. Keeps the set of models whose impression was registered.
 */
class ImpressionManager {

    // How often an observed view is checked, in milliseconds.
    private static final long CHECK_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Set<String> impressions = new HashSet<>();

    // The check running for each view; binding a view again replaces it.
    private final Map<View, Runnable> observed = new WeakHashMap<>();

    void observeView(final BaseController<?> controller, final BaseModel model, final View view,
                     final VisibilityConditions conditions) {

        // Binding a reused view to another model cancels its old check first, so a single view
        // never reports for two models.
        Runnable previous = observed.remove(view);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }

        // This runs after the cancel, so a view rebound to an ad that already counted is no longer
        // watched.
        if (impressions.contains(model.getId())) {
            return;
        }

        Runnable check = new Runnable() {
            long visibleSince = -1;

            @Override
            public void run() {
                if (!isVisible(view, conditions.percentage)) {
                    // Any check that finds the view hidden restarts the timer, so the visible time
                    // has to be continuous.
                    visibleSince = -1;
                } else {
                    long now = SystemClock.uptimeMillis();
                    if (visibleSince < 0) {
                        visibleSince = now;
                    }
                    // For example, with minTime 1000 and a view visible from the first check, the
                    // impression registers at the check where 1000 ms have passed, or later if the
                    // looper is busy.
                    if (now - visibleSince >= conditions.minTime) {
                        observed.remove(view);
                        impressions.add(model.getId());
                        controller.impressionRegistered(view, model);
                        return;
                    }
                }
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        };
        observed.put(view, check);
        check.run();
    }

    private static boolean isVisible(View view, int percentage) {
        Rect rect = new Rect();
        // The area is a long so large views cannot overflow an int; a view with zero area never
        // counts.
        long total = (long) view.getWidth() * view.getHeight();
        if (total == 0 || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Compared without division. For example, a 200x100 view with 120x100 visible gives
        // 12000*100 = 1,200,000, which is at least 50*20000 = 1,000,000, so it is visible at 50%.
        return (long) rect.width() * rect.height() * 100 >= percentage * total;
    }

    /**
     * true once the model's impression has been registered
     */
    boolean isModelConsideredVisible(BaseModel model) {
        return impressions.contains(model.getId());
    }

    void clear() {
        for (Runnable check : observed.values()) {
            handler.removeCallbacks(check);
        }
        observed.clear();
        impressions.clear();
    }
}
