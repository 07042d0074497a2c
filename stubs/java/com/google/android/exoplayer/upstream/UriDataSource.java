/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.upstream;

/** Media bytes from http(s), file or asset URIs. */
public final class UriDataSource implements DataSource {
    private final String userAgent;

    public UriDataSource(String userAgent, Object transferListener) {
        this.userAgent = userAgent;
    }
}
