/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads and parses a streaming manifest off the main thread. */
public final class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    public interface Parser<T> {
        T parse(String url, InputStream in) throws IOException;
    }

    private final String url;
    private final Parser<T> parser;

    public ManifestFetcher(String url, Parser<T> parser) {
        this.url = url;
        this.parser = parser;
    }

    public void singleLoad(Looper looper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(looper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new thread and a plain URL stream per call; ExoPlayer loads manifests through
                // its data source and loader.
                try (InputStream in = new URL(url).openStream()) {
                    final T manifest = parser.parse(url, in);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
