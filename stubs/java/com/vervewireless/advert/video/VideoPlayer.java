/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert.video;

/** The player that the video ad view drives: the app's own player implements it. */
public interface VideoPlayer {

    interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onCompleted();

        void onError();
    }

    void play();

    void pause();

    void stopPlayback();

    int getCurrentPosition();

    int getDuration();

    void seekTo(int msec);

    void setVideoPath(String path);

    void disablePlaybackControls();

    void enablePlaybackControls();

    void addPlayerCallback(PlayerCallback callback);

    void removePlayerCallback(PlayerCallback callback);
}
