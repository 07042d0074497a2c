/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.extractor;

/** Reads a container format. */
public interface Extractor {
}
