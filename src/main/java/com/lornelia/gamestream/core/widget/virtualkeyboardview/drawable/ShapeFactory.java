/*
 * Each Builder sets up one GradientDrawable through chained setters, and create hands it out.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds the shape drawables of key backgrounds.
 */
public class ShapeFactory {

    public static class Builder {
        /**
         * Every create call returns this same instance, so setters called afterwards still change
         * a drawable already in use.
         */
        private final GradientDrawable drawable = new GradientDrawable();

        /**
         * shape is a GradientDrawable shape constant such as RECTANGLE or OVAL.
         */
        public Builder(int shape) {
            drawable.setShape(shape);
        }

        public Builder setColor(int color) {
            drawable.setColor(color);
            return this;
        }

        public Builder setStroke(int width, int color) {
            drawable.setStroke(width, color);
            return this;
        }

        public Builder setCornerRadius(float radius) {
            drawable.setCornerRadius(radius);
            return this;
        }

        public Drawable create() {
            return drawable;
        }
    }
}
