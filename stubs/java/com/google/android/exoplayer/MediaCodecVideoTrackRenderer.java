/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

/** The video renderer; it keeps the surface it is given. */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    /** Video events; none occur while nothing is decoded. */
    public interface EventListener {
    }

    private Surface surface;

    public MediaCodecVideoTrackRenderer(SampleSource source, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
            int videoScalingMode, long allowedJoiningTimeMs, Object frameReleaseTimeHelper, Handler eventHandler,
            EventListener eventListener, int maxDroppedFrameCountToNotify) {
    }

    @Override
    protected void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
