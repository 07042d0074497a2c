/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A named object of an item's ad annotation; its members are JsParams and JsObjects. */
public class JsObject implements Serializable {
    private final String name;
    private final List<Serializable> members = new ArrayList<>();

    JsObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Serializable> getMembers() {
        return members;
    }
}
