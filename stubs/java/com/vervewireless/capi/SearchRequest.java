/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

/** A text search: offline over what the device has, online over a hierarchy's sections. */
public class SearchRequest {
    final DisplayBlock hierarchy;
    final String query;
    boolean offline;

    public SearchRequest(DisplayBlock hierarchy, String query) {
        this.hierarchy = hierarchy;
        this.query = query;
    }

    public void setSearchOffline(boolean offline) {
        this.offline = offline;
    }
}
