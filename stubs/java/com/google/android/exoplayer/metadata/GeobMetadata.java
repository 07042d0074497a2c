/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.metadata;

/** An ID3 GEOB frame. */
public final class GeobMetadata {
    public final String mimeType;
    public final String filename;
    public final String description;

    public GeobMetadata(String mimeType, String filename, String description) {
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
    }
}
