/*
 * Image view showing an ad's AdChoices icon. setAdChoices loads the icon through the controller's
 * imageManager and installs a click listener that hands the AdChoices url back to that same
 * controller.
 */
package com.belbelix.androidsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belbelix.androidsdk.AdChoices;
import com.belbelix.androidsdk.BaseController;

/**
 * The AdChoices icon every ad layout holds. A click opens the AdChoices page through the
 * controller that bound it.
 */
public class AdChoicesView extends ImageView {

    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the icon of adChoices and routes clicks to controller.loadAdChoiceUrl
     */
    public void setAdChoices(final AdChoices adChoices, final BaseController<?> controller) {
        controller.imageManager.loadImageInto(adChoices.getImageUrl(), this);
        // Each call replaces the earlier click listener, so a click always opens the url of the
        // last bound ad.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.loadAdChoiceUrl(adChoices.getUrl());
            }
        });
    }
}
