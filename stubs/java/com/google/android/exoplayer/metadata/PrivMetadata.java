/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.metadata;

/** An ID3 PRIV frame. */
public final class PrivMetadata {
    public final String owner;

    public PrivMetadata(String owner) {
        this.owner = owner;
    }
}
