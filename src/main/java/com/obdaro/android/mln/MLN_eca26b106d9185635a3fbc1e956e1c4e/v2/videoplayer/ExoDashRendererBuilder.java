package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.net.Uri;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.util.ManifestFetcher;

/**
 * Plays a stream of a DASH manifest: the manifest is loaded and checked, then the stream is rendered.
 */
public class ExoDashRendererBuilder extends BaseRendererBuilder<String> {

    public ExoDashRendererBuilder(String userAgent, String url, AudioCapabilities audioCapabilities) {
        super(userAgent, url);
    }

    @Override
    protected void initManifestFetcher() {
        manifestFetcher = new ManifestFetcher<String>(url, VerveExoPlayer.textManifest("<MPD"));
    }

    @Override
    protected void handleOnManifest(String manifest) {
        callback.onRenderers(null, null, VerveExoPlayer.createRenderers(player, userAgent, Uri.parse(url)));
    }
}
