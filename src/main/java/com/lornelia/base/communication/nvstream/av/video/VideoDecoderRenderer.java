package com.lornelia.base.communication.nvstream.av.video;

/**
 * Decodes and shows the host's video. Capability bit 0 means direct submit.
 */
public abstract class VideoDecoderRenderer {

    /**
     * A bit set: bit 0 set, i.e. (caps & 1) != 0, means direct submit.
     */
    public abstract int getCapabilities();

    public abstract int getAverageEndToEndLatency();

    public abstract int getAverageDecoderLatency();

    public abstract void stop();
}
