/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.List;

public class SearchResponse {
    private final List<ContentItem> items;

    SearchResponse(List<ContentItem> items) {
        this.items = items;
    }

    public List<ContentItem> getItems() {
        return items;
    }
}
