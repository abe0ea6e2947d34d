/*
 * Stand-in for TakePhoto's CropOptions (org.devio.takephoto, not served): how a picked image is cropped
 * (aspect ratio and output size, handed to the crop screen through the project's UCrop).
 */
package org.devio.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    /** UCrop's gesture type; the intent UCrop makes for the crop screen does not carry it. */
    private int cropType;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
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

        public Builder setCropType(int cropType) {
            options.cropType = cropType;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
