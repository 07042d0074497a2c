/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;

/** Samples of one URI read through an extractor. */
public final class ExtractorSampleSource implements SampleSource {
    private final Uri uri;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Extractor extractor, int downstreamRendererCount,
            int requestedBufferSize) {
        this.uri = uri;
    }
}
