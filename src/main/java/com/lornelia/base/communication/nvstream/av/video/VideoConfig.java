package com.lornelia.base.communication.nvstream.av.video;

/**
 * Video settings of a session.
 */
public class VideoConfig {
    public enum VideoCodec {
        /**
         * Unknown covers anything that is not H264 or H265.
         */
        H264, H265, Unknown
    }
}
