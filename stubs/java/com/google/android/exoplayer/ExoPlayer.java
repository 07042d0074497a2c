/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A player of track renderers. */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    int getPlaybackState();

    /** Delivers a message to a renderer, e.g. the surface to draw on. */
    void sendMessage(TrackRenderer target, int messageType, Object message);

    void release();

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance() {
            return new Player();
        }
    }

    /** Moves from preparing through buffering to ready on the main looper; the clock runs while playing. */
    final class Player implements ExoPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long positionMs;
        private long playingSince = -1;

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            setState(STATE_PREPARING);
            // Ready comes on the next main looper turn without loading anything; ExoPlayer reaches
            // ready only once its renderers have buffered media.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == STATE_PREPARING) {
                        setState(STATE_BUFFERING);
                        setState(STATE_READY);
                    }
                }
            });
        }

        private void setState(int newState) {
            updatePosition();
            state = newState;
            if (state == STATE_READY && playWhenReady) {
                playingSince = SystemClock.elapsedRealtime();
            }
            for (Listener l : listeners) {
                l.onPlayerStateChanged(playWhenReady, state);
            }
        }

        private void updatePosition() {
            if (playingSince >= 0) {
                // Position here is wall-clock time spent ready while playing; ExoPlayer takes it
                // from the renderers.
                positionMs += SystemClock.elapsedRealtime() - playingSince;
                playingSince = -1;
            }
        }

        @Override
        public void setPlayWhenReady(boolean play) {
            if (playWhenReady != play) {
                playWhenReady = play;
                setState(state);
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public void seekTo(long position) {
            positionMs = position;
            if (playingSince >= 0) {
                playingSince = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public long getCurrentPosition() {
            return positionMs + (playingSince >= 0 ? SystemClock.elapsedRealtime() - playingSince : 0);
        }

        @Override
        public long getDuration() {
            // Always UNKNOWN_TIME in this stub; ExoPlayer gives the media's duration once it is
            // known.
            return UNKNOWN_TIME;
        }

        @Override
        public int getBufferedPercentage() {
            return state == STATE_READY ? 100 : 0;
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void sendMessage(TrackRenderer target, int messageType, Object message) {
            // Handled at once on the caller's thread; ExoPlayer delivers messages on its playback
            // thread.
            target.handleMessage(messageType, message);
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            updatePosition();
            state = STATE_IDLE;
            listeners.clear();
        }
    }
}
