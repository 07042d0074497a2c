/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.io.Serializable;

/** A key and value of an item's ad annotation. */
public class JsParam implements Serializable {
    private final String key;
    private final String value;

    JsParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
