/*
 * Builds renderers for a uri at once, with no manifest to load, using the system's http.agent
 * property as the user agent.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Plays a progressive file of any other kind.
 */
public class ExoDefaultRendererBuilder implements VerveExoPlayer.RendererBuilder {

    private final String userAgent;
    private final Uri uri;

    public ExoDefaultRendererBuilder(Context context, Uri uri) {
        this.userAgent = System.getProperty("http.agent");
        this.uri = uri;
    }

    @Override
    public void buildRenderers(VerveExoPlayer player, VerveExoPlayer.RendererBuilderCallback callback) {
        // The callback runs synchronously inside buildRenderers, with no track names or
        // multi-track sources.
        callback.onRenderers(null, null, VerveExoPlayer.createRenderers(player, userAgent, uri));
    }
}
