/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.ArrayList;
import java.util.List;

/** An image or a video of an item; its group holds other renditions of the same media. */
public class MediaItem {
    String url = "";
    String thumbUrl;
    private String mediaType = "";
    private String caption;
    int width;
    int height;
    long fileSize;
    private boolean saved;
    final List<MediaItem> groupItems = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getFileSize() {
        return fileSize;
    }

    public List<MediaItem> getGroupItems() {
        return groupItems;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
