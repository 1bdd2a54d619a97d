/*
 * Holds an id, a TEXT or IMAGE type and a string value. The type says whether the value is text or
 * an image URL, and only this package can read the type.
 */
package com.belbelix.androidsdk;

/**
 * An extra field of an ad, shown in the view the app maps to its id.
 */
public class ExtraFieldModel {

    enum Type {
        TEXT,
        IMAGE
    }

    String id;

    Type type;

    String value;

    ExtraFieldModel(String id, Type type, String value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    Type getType() {
        return type;
    }

    /**
     * The text, or the URL of the image
     */
    public String getValue() {
        return value;
    }
}
