/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.List;

public class ContentLookupResponse {
    private final List<ContentItem> items;

    ContentLookupResponse(List<ContentItem> items) {
        this.items = items;
    }

    public List<ContentItem> getItems() {
        return items;
    }
}
