/*
 * Adds abstract HEVC and AVC support checks to the renderer it extends, for subclasses to answer.
 */
package com.lornelia.gamestream.core.binding.video;

import com.lornelia.base.communication.nvstream.av.video.VideoDecoderRenderer;

public abstract class VideoDecoderCapabilities extends VideoDecoderRenderer {

    public abstract boolean isHevcSupported();

    public abstract boolean isAvcSupported();

}
