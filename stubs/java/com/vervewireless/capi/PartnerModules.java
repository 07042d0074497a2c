/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

/** Partner module ids of the app's own sections; the server's ids are positive and below 1000000. */
public class PartnerModules {
    public static final int SAVED_STORIES = 1000001;
    public static final int SAVED_PHOTOS = 1000002;
    public static final int SAVED_VIDEOS = 1000003;
    public static final int SEARCH = 1000004;
    public static final int SETTINGS = 1000005;
    public static final int ABOUT = 1000006;
}
