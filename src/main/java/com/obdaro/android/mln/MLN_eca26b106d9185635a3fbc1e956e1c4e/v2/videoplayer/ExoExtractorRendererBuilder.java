/*
 * Builds video and audio renderers for one media URI read by a given extractor, with no manifest
 * step. One data source feeds one sample source, which both renderers pull from. The finished
 * array is handed back to the player's callback directly inside buildRenderers, so no asynchronous
 * load happens here.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.UriDataSource;

public class ExoExtractorRendererBuilder implements VerveExoPlayer.RendererBuilder {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes are requested for the sample source's buffer.
     */
    private static final int BUFFER_SIZE = 1024 * 1024 * 10;
    private final String userAgent;
    private final Uri uri;
    private final ExoVideoPlayerFragment exoPlayerFragment;
    private final Extractor extractor;

    public ExoExtractorRendererBuilder(ExoVideoPlayerFragment exoPlayerFragment,
                                       String userAgent,
                                       Uri uri,
                                       Extractor extractor) {
        this.exoPlayerFragment = exoPlayerFragment;
        this.userAgent = userAgent;
        this.uri = uri;
        this.extractor = extractor;
    }

    @Override
    public void buildRenderers(VerveExoPlayer player, VerveExoPlayer.RendererBuilderCallback callback) {
        // The user agent is sent with each request, and no transfer listener is attached.
        DataSource dataSource = new UriDataSource(userAgent, null);

        // The same sample source is shared by the video and audio renderers below, so both read
        // from one download of the URI.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, extractor, 2, BUFFER_SIZE);

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(
                sampleSource,
                null,
                true,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000,
                null,
                player.getMainHandler(),
                player,
                50);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                sampleSource,
                null,
                true,
                player.getMainHandler(),
                player);

        // Only the first two slots are filled, with video at index 0 and audio at index 1, and the
        // player receives the array with no track names.
        TrackRenderer[] renderers = new TrackRenderer[5];
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        String[][] allTracks = null;
        callback.onRenderers(allTracks, null, renderers);
    }
}
