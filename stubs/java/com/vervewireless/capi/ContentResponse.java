/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.Date;
import java.util.List;

/** A page of a block's items. */
public class ContentResponse {
    private final DisplayBlock block;
    private final List<ContentItem> items;
    private final Date lastUpdate;
    int pageNum;

    public ContentResponse(DisplayBlock block, List<ContentItem> items, Date lastUpdate) {
        this.block = block;
        this.items = items;
        this.lastUpdate = lastUpdate;
    }

    /** The very block that was requested. */
    public DisplayBlock getDisplayBlock() {
        return block;
    }

    public List<ContentItem> getItems() {
        return items;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    /** The requested page: 0 is the first. */
    public int getPageNum() {
        return pageNum;
    }
}
