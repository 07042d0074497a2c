/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.ArrayList;
import java.util.List;

/** The live stream: on air with a stream, or off air with its weekly schedule. */
public class LiveStreamingItem {
    boolean available;
    String deliveryMethod = "";
    String deliveryValue = "";
    final List<LiveStreamingDayPart> dayParts = new ArrayList<>();

    public boolean isLiveStreamingAvailable() {
        return available;
    }

    /** "m3u8" or "iframe". */
    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public String getDeliveryValue() {
        return deliveryValue;
    }

    public List<LiveStreamingDayPart> getDayParts() {
        return dayParts;
    }
}
