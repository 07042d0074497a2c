/*
 * Carries a video's title, URL and playback flags between components as a Parcelable, and
 * classifies stream types by substrings of the URL. The constructor rejects a null URL, turns
 * autoplay on and marks URLs containing "m3u" as live. The parcel constructor must read fields in
 * the same order writeToParcel writes them.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPlayerParams implements Parcelable {

    /**
     * Stream-type codes returned by the two getStreamType methods.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    public static final int TYPE_MP4 = 4;

    public static final Creator<VideoPlayerParams> CREATOR = new Creator<VideoPlayerParams>() {
        @Override
        public VideoPlayerParams createFromParcel(Parcel in) {
            return new VideoPlayerParams(in);
        }

        @Override
        public VideoPlayerParams[] newArray(int size) {
            return new VideoPlayerParams[size];
        }
    };
    private String title;
    private String videoUrl;
    private boolean autoPlay;
    private boolean liveStream;
    private boolean hasSubtitles;

    public VideoPlayerParams(String title, String videoUrl, boolean hasSubtitles) {
        if (videoUrl == null)
            throw new IllegalArgumentException("invalid videoUrl");
        this.title = title;
        this.videoUrl = videoUrl;
        this.autoPlay = true;
        // Any URL containing "m3u", such as one ending in ".m3u8", is treated as live; the setter
        // can override this later.
        this.liveStream = videoUrl.contains("m3u");
        this.hasSubtitles = hasSubtitles;
    }

    private VideoPlayerParams(Parcel in) {
        title = in.readString();
        videoUrl = in.readString();
        // The array length has to match the three values writeToParcel writes, in the order
        // autoPlay, liveStream, hasSubtitles.
        boolean[] arr = new boolean[3];
        in.readBooleanArray(arr);
        autoPlay = arr[0];
        liveStream = arr[1];
        hasSubtitles = arr[2];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(videoUrl);
        dest.writeBooleanArray(new boolean[]{autoPlay, liveStream, hasSubtitles});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }


    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setLiveStream(boolean liveStream) {
        this.liveStream = liveStream;
    }

    public boolean isLiveStream() {
        return liveStream;
    }

    public void setHasSubtitles(boolean hasSubtitles) {
        this.hasSubtitles = hasSubtitles;
    }

    public boolean getHasSubtitles() {
        return hasSubtitles;
    }

    /**
     * Checks the live flag rather than the URL and never returns TYPE_MP4. For example, "clip.mp4"
     * gives TYPE_OTHER here but TYPE_MP4 from the static method.
     */
    public int getStreamType() {
        return isLiveStream() ? TYPE_HLS : videoUrl.contains(".mpd") ? TYPE_DASH :
                videoUrl.contains(".ism") ? TYPE_SS : TYPE_OTHER;
    }

    /**
     * Checks are tried in order HLS, DASH, Smooth Streaming, MP4: "a.m3u8" gives TYPE_HLS. An
     * empty URL throws IllegalArgumentException, and a null URL fails at isEmpty.
     */
    public static int getStreamType(String videoUrl) {
        if (videoUrl.isEmpty())
            throw new IllegalArgumentException();

        return videoUrl.contains("m3u") ? TYPE_HLS : videoUrl.contains(".mpd") ? TYPE_DASH :
                videoUrl.contains(".ism") ? TYPE_SS : videoUrl.contains(".mp4") ? TYPE_MP4 : TYPE_OTHER;
    }
}
