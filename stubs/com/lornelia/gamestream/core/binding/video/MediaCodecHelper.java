// Stand-in for the MediaCodec helper that probes the device's hardware decoders.
package com.lornelia.gamestream.core.binding.video;

import android.content.Context;

public class MediaCodecHelper {
    public static void initializeWithContext(Context context) {
    }
}
