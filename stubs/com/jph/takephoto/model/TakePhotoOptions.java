// Stand-in for TakePhoto's options: whether a picked photo is turned upright by its EXIF
// orientation. The stand-in always picks through the system's picker, so the own-gallery choice
// changes nothing.
package com.jph.takephoto.model;

import java.io.Serializable;

public class TakePhotoOptions implements Serializable {
    private boolean correctImage;

    public boolean isCorrectImage() {
        return correctImage;
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
