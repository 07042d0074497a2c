/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.metadata;

import com.google.android.exoplayer.TrackRenderer;

/** Renders timed metadata to a MetadataRenderer. */
public final class MetadataTrackRenderer<T> extends TrackRenderer {

    public interface MetadataRenderer<T> {
        void onMetadata(T metadata);
    }
}
