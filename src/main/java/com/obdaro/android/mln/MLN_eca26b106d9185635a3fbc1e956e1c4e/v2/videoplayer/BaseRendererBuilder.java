/*
 * Loads a manifest of type T once and hands it to subclasses to build renderers. buildRenderers
 * stores the player and callback, asks the subclass to create the fetcher, then starts a single
 * load on the player's main looper. A load failure goes straight to the callback, and a loaded
 * manifest goes to handleOnManifest.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

abstract class BaseRendererBuilder<T> implements VerveExoPlayer.RendererBuilder, ManifestFetcher.ManifestCallback<T> {

    protected final String url;
    protected final String userAgent;

    protected VerveExoPlayer player;
    protected VerveExoPlayer.RendererBuilderCallback callback;
    protected ManifestFetcher<T> manifestFetcher;

    public BaseRendererBuilder(String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(VerveExoPlayer player, VerveExoPlayer.RendererBuilderCallback callback) {
        this.player = player;
        this.callback = callback;

        // Subclasses must assign manifestFetcher here, because singleLoad on the next line
        // dereferences it.
        initManifestFetcher();
        manifestFetcher.singleLoad(player.getMainHandler().getLooper(), this);
    }

    @Override
    public void onSingleManifestError(IOException exception) {
        callback.onRenderersError(exception);
    }

    @Override
    public void onSingleManifest(T manifest) {
        handleOnManifest(manifest);
    }

    protected abstract void handleOnManifest(T manifest);

    protected abstract void initManifestFetcher();
}
