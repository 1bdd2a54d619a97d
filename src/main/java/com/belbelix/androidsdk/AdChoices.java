/*
 * Holds the click page and icon URL given at construction unchanged; only code in this package can
 * create one.
 */
package com.belbelix.androidsdk;

/**
 * The AdChoices of an ad: the icon shown on it and the page its click opens.
 */
public class AdChoices {

    String url;

    String imageUrl;

    AdChoices(String url, String imageUrl) {
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
