/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer.audio;

import android.content.Context;

/** Reports the audio capabilities to its listener when registered. */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Listener listener;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.listener = listener;
    }

    public AudioCapabilities register() {
        AudioCapabilities capabilities = new AudioCapabilities(2);
        listener.onAudioCapabilitiesChanged(capabilities);
        return capabilities;
    }

    public void unregister() {
    }
}
