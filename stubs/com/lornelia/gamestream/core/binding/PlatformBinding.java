// Stand-in for the platform binding that hands out the device's audio renderer: the renderer
// here plays nothing.
package com.lornelia.gamestream.core.binding;

import com.lornelia.base.communication.nvstream.av.audio.AudioRenderer;

public class PlatformBinding {
    public static AudioRenderer getAudioRenderer() {
        return new AudioRenderer() {
            @Override
            public boolean setup(int audioConfiguration) {
                return true;
            }

            @Override
            public void cleanup() {
            }
        };
    }
}
