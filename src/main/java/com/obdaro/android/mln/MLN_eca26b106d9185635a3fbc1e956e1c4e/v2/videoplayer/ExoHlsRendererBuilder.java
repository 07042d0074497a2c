package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.net.Uri;

import com.google.android.exoplayer.util.ManifestFetcher;

/**
 * Plays a stream of a HLS playlist: the manifest is loaded and checked, then the stream is rendered.
 */
public class ExoHlsRendererBuilder extends BaseRendererBuilder<String> {

    public ExoHlsRendererBuilder(String userAgent, String url) {
        super(userAgent, url);
    }

    @Override
    protected void initManifestFetcher() {
        manifestFetcher = new ManifestFetcher<String>(url, VerveExoPlayer.textManifest("#EXTM3U"));
    }

    @Override
    protected void handleOnManifest(String manifest) {
        callback.onRenderers(null, null, VerveExoPlayer.createRenderers(player, userAgent, Uri.parse(url)));
    }
}
