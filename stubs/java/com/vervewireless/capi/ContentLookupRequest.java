/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

/** Finds the item of an article link: offline over what the device has, online over a hierarchy. */
public class ContentLookupRequest {
    final DisplayBlock hierarchy;
    final String url;
    boolean offline;

    public ContentLookupRequest(DisplayBlock hierarchy, String url) {
        this.hierarchy = hierarchy;
        this.url = url;
    }

    public void setSearchOffline(boolean offline) {
        this.offline = offline;
    }
}
