/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.audio;

/** The audio output's capabilities: plain stereo PCM here. */
public final class AudioCapabilities {
    private final int maxChannelCount;

    public AudioCapabilities(int maxChannelCount) {
        this.maxChannelCount = maxChannelCount;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioCapabilities && ((AudioCapabilities) other).maxChannelCount == maxChannelCount;
    }

    @Override
    public int hashCode() {
        return maxChannelCount;
    }
}
