/*
 * Wraps one ExoPlayer for the video player fragment. A RendererBuilder set before prepare makes
 * the renderers, either at once or after a manifest fetched and checked by a textManifest parser;
 * the callback from prepare stores the video renderer, pushes the current surface to it and only
 * then prepares the player. The surface and the backgrounded flag are kept here and resent to the
 * video renderer whenever either changes, so they may be set before or after the renderers exist.
 * Player state changes and errors, and renderer build errors, are fanned out to every registered
 * Listener.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ExoPlayer as the video player fragment drives it: a renderer builder makes the renderers for
 * the stream, and the player's state changes go to the listeners on the main thread.
 */
public class VerveExoPlayer implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener {

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio);
    }

    public interface TextListener {
        void onText(String text);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    /** Makes the renderers of a stream, at once or after loading its manifest. */
    public interface RendererBuilder {
        void buildRenderers(VerveExoPlayer player, RendererBuilderCallback callback);
    }

    public interface RendererBuilderCallback {
        void onRenderers(String[][] trackNames, Object[] multiTrackSources, TrackRenderer[] renderers);

        void onRenderersError(Exception e);
    }

    /** Renderer slots: video, audio, text, metadata and one spare. */
    public static final int RENDERER_COUNT = 5;
    public static final int TYPE_VIDEO = 0;

    private static final int BUFFER_SIZE = 10 * 1024 * 1024;

    /**
     * Created with the object and given this instance as its listener in the constructor; release
     * ends it, so an instance is not reused after release.
     */
    private final ExoPlayer player = ExoPlayer.Factory.newInstance();
    /**
     * Handed to every renderer made by createRenderers so their events are posted to the main
     * looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets a listener be added while another callback is iterating it.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private RendererBuilder rendererBuilder;
    /**
     * Null until a builder calls back, and reset by each prepare, so pushSurface sends nothing
     * while no renderers exist.
     */
    private TrackRenderer videoRenderer;
    private Surface surface;
    private boolean backgrounded;
    private TextListener textListener;
    private Id3MetadataListener metadataListener;

    public VerveExoPlayer() {
        player.addListener(this);
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }

    public void setMetadataListener(Id3MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    public void setRendererBuilder(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    /** Builds the renderers and hands them to the player. */
    public void prepare() {
        // setRendererBuilder must have been called first; the builder may call back at once or
        // later from a manifest load.
        videoRenderer = null;
        rendererBuilder.buildRenderers(this, new RendererBuilderCallback() {
            @Override
            public void onRenderers(String[][] trackNames, Object[] multiTrackSources, TrackRenderer[] renderers) {
                // Index 0 of the array from createRenderers is the video renderer; index 1 holds
                // audio.
                videoRenderer = renderers[TYPE_VIDEO];
                // The surface message is sent before player.prepare so the renderer already has
                // the surface saved by any earlier setSurface call.
                pushSurface();
                player.prepare(renderers);
            }

            @Override
            public void onRenderersError(Exception e) {
                // A failed build, such as a manifest without its marker, reaches listeners through
                // the same onError as playback errors.
                for (Listener listener : listeners) {
                    listener.onError(e);
                }
            }
        });
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface();
    }

    public void blockingClearSurface() {
        surface = null;
        pushSurface();
    }

    /** In the background the video is not drawn. */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        pushSurface();
    }

    private void pushSurface() {
        if (videoRenderer != null) {
            // While backgrounded a null surface is sent, so the video renderer has nothing to draw
            // on; setting backgrounded false sends the stored surface again.
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, backgrounded ? null : surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        // The surface is dropped before release so a later pushSurface has nothing to resend.
        surface = null;
        player.release();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(Exception error) {
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    /** Video and audio renderers on one sample source of the uri. */
    static TrackRenderer[] createRenderers(VerveExoPlayer player, String userAgent, Uri uri) {
        // One sample source of the uri, parsed with an MP4 extractor whatever the uri's form,
        // feeds both renderers; BUFFER_SIZE is 10 * 1024 * 1024 = 10,485,760 bytes.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, new UriDataSource(userAgent, null),
                new Mp4Extractor(), 2, BUFFER_SIZE);
        // All RENDERER_COUNT slots are allocated but only video and audio are filled here; the
        // other three stay null.
        TrackRenderer[] renderers = new TrackRenderer[RENDERER_COUNT];
        renderers[TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource, null, true,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, null, player.getMainHandler(), player, 50);
        renderers[1] = new MediaCodecAudioTrackRenderer(sampleSource, null, true, player.getMainHandler(), player);
        return renderers;
    }

    /** A manifest parser that keeps the manifest's text, refusing one without the marker. */
    static ManifestFetcher.Parser<String> textManifest(final String marker) {
        return new ManifestFetcher.Parser<String>() {
            @Override
            public String parse(String url, InputStream in) throws IOException {
                // The whole response is read into memory and decoded as UTF-8 before the marker
                // check.
                String text = new String(readAll(in), StandardCharsets.UTF_8);
                // A plain substring test anywhere in the text, e.g. "<MPD" for a DASH manifest; a
                // miss throws an IOException naming the url.
                if (!text.contains(marker)) {
                    throw new IOException("Not a manifest: " + url);
                }
                return text;
            }
        };
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads 8192-byte chunks until read reports no more data, appending each to the in-memory
        // buffer.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
