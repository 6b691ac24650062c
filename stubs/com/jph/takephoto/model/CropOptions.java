// Stand-in for TakePhoto's crop settings: the output size. Cropping is always done by the
// stand-in itself, so the own-crop choice changes nothing.
package com.jph.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
    private int outputX;
    private int outputY;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
