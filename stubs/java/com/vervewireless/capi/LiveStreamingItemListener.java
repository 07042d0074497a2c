/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

public interface LiveStreamingItemListener {
    void onLiveStreamingItemRecieved(LiveStreamingItem item);

    void onLiveStreamingItemFailed(Exception e);
}
