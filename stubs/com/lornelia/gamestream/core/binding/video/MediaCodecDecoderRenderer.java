// Stand-in for the hardware video decoder: decodes AVC only, draws nothing, and reports no
// latency.
package com.lornelia.gamestream.core.binding.video;

import android.content.Context;

public class MediaCodecDecoderRenderer extends VideoDecoderCapabilities {

    public MediaCodecDecoderRenderer(Context context, int videoFormat, boolean batterySaver) {
    }

    @Override
    public boolean isHevcSupported() {
        return false;
    }

    @Override
    public boolean isAvcSupported() {
        return true;
    }

    @Override
    public int getCapabilities() {
        return 0;
    }

    @Override
    public int getAverageEndToEndLatency() {
        return 0;
    }

    @Override
    public int getAverageDecoderLatency() {
        return 0;
    }

    @Override
    public void stop() {
    }
}
