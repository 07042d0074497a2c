/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.List;

public interface MediaListener {
    void onMediaRecieved(List<MediaItem> items);

    void onMediaFailed(VerveError error);

    void onFullImagePathRecieved(String path);

    void onFullImagePathFailed(Exception e);
}
