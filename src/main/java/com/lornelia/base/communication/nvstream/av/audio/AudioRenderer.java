package com.lornelia.base.communication.nvstream.av.audio;

/**
 * Plays the host's audio.
 */
public interface AudioRenderer {

    /**
     * Returns whether setup succeeded for this audio configuration.
     */
    boolean setup(int audioConfiguration);

    void cleanup();
}
