package com.vervewireless.capi;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds content items from the content server's JSON, for tests of the rules that read them. */
public final class TestContent {

    private TestContent() {
    }

    public static ContentItem item(String json) throws JSONException {
        return Json.item(new JSONObject(json));
    }
}
