/* Stand-in for the Appnext SDK (com.appnext.core.callbacks): only what the mediation listeners use; no network is reached. */
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
