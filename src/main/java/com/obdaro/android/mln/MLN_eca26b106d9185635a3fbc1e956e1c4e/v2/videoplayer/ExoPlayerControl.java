/*
 * Wraps an ExoPlayer control so that play and pause also notify an optional state listener, and
 * tracks whether playback reached the end. Calling start on an ended video rewinds to 0 and
 * retries after 500 ms. Every seek, whether through seekTo or seekInternalTo, clears the end flag.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

public class ExoPlayerControl extends PlayerControl implements VideoPlayerControlHandler.PlayerControlHandlerInterface {
    private static final int PLAY_AGAIN_TIMEOUT = 500;
    private boolean videoAtEnd;

    private VideoPlayerFragment.VideoViewStateListener videoStateListener;

    public ExoPlayerControl(ExoPlayer exoPlayer, VideoPlayerFragment.VideoViewStateListener videoStateListener) {
        super(exoPlayer);
        this.videoStateListener = videoStateListener;
    }

    public void pause() {
        super.pause();
        if (videoStateListener != null) {
            videoStateListener.onPause();
        }
    }

    public void start() {
        if (videoAtEnd) {
            // Rewind first, then start again once the seek has had time to settle
            videoAtEnd = false;
            seekTo(0);
            // A Handler built with no arguments uses the calling thread's Looper, so start must
            // run on a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The end flag is already cleared by now, so this call takes the else branch
                    // and reports a user-triggered start.
                    start();
                }
            }, PLAY_AGAIN_TIMEOUT);
        } else {
            super.start();
            reportStart(true);
        }
    }

    public void reportStart(boolean triggeredByUser) {
        if (videoStateListener != null) {
            videoStateListener.onStart(triggeredByUser);
        }
    }

    @Override
    public void seekTo(int msec) {
        seekInternalTo(msec);
    }

    public void setVideoAtEnd(boolean videoAtEnd) {
        // Pauses through the superclass, so the listener gets no onPause for this stop.
        super.pause();
        this.videoAtEnd = videoAtEnd;
    }

    public boolean isVideoAtEnd() {
        return videoAtEnd;
    }

    public void startFromPosition(int pos) {
        seekTo(pos);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, PLAY_AGAIN_TIMEOUT);
    }

    public void seekInternalTo(int msec) {
        videoAtEnd = false;
        super.seekTo(msec);
    }
}
