/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer;

/** Renders one track of a sample source. */
public abstract class TrackRenderer {

    /** Handles a message sent through the player. */
    protected void handleMessage(int messageType, Object message) {
    }
}
