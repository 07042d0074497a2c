/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

/** A page of a block's items; without paging, all of them. */
public class ContentRequest {
    final DisplayBlock block;
    final int itemsPerPage;
    final int pageNum;

    public ContentRequest(DisplayBlock block) {
        this(block, 0, 0);
    }

    public ContentRequest(DisplayBlock block, int itemsPerPage, int pageNum) {
        this.block = block;
        this.itemsPerPage = itemsPerPage;
        this.pageNum = pageNum;
    }
}
