/*
 * Name-keyed stores for a native ad's image and text assets, plus its click url. The
 * network-specific subclasses fill them and callers read them back by name.
 */
package com.nordenor.android.sdk.networks.adapters.wrappers;

import com.nordenor.android.sdk.nativeads.ImageAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * The assets and click url of one network's native ad, by asset name ("icon_img", "main_img",
 * "title_asset", "cta_asset", ...).
 */
public abstract class AbstractNativeWrapper {

    /**
     * A second add under the same name replaces the first; a name never added reads back as null.
     */
    private final Map<String, ImageAsset> imageAssets = new HashMap<String, ImageAsset>();
    private final Map<String, String> textAssets = new HashMap<String, String>();
    /**
     * Null until setClickUrl is called.
     */
    private String clickUrl;

    public void addImageAsset(String name, ImageAsset asset) {
        imageAssets.put(name, asset);
    }

    public ImageAsset getImageAsset(String name) {
        return imageAssets.get(name);
    }

    public void addTextAsset(String name, String text) {
        textAssets.put(name, text);
    }

    public String getTextAsset(String name) {
        return textAssets.get(name);
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
