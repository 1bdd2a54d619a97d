/*
 * Keeps two ClickCounter maps keyed by model id, each with its own lock. inc starts an unknown id
 * at 1. reset removes the id, so the next inc returns 1 again; Utils.redirectUser resets the
 * handle count after it opens a URL.
 */
package com.belbelix.androidsdk;

import java.util.HashMap;

/**
 * Click counters per model id: handle clicks (clicks since the last redirect) and load clicks
 * (redirects done).
 */
class ClickManager {

    private final ClickCounter handleClickCount = new ClickCounter();

    private final ClickCounter loadClickCount = new ClickCounter();

    ClickCounter getHandleClickCount() {
        return handleClickCount;
    }

    ClickCounter getLoadClickCount() {
        return loadClickCount;
    }

    static class ClickCounter {

        private final HashMap<String, Integer> counts = new HashMap<>();

        /**
         * Counts one more click for the id and returns the new count.
         */
        synchronized int inc(String id) {
            Integer count = counts.get(id);
            // For example, the first inc for "a" returns 1 and the second returns 2; after
            // reset("a") it returns 1 again.
            int next = (count == null ? 0 : count) + 1;
            counts.put(id, next);
            return next;
        }

        synchronized void reset(String id) {
            counts.remove(id);
        }
    }
}
