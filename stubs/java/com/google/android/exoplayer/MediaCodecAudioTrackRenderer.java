/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer;

import android.os.Handler;

/** The audio renderer. */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /** Audio events; none occur while nothing is decoded. */
    public interface EventListener {
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, EventListener eventListener) {
    }
}
