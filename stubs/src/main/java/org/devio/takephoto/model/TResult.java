/*
 * Stand-in for TakePhoto's TResult (org.devio.takephoto, not served): the images one pick or capture gave.
 */
package org.devio.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> images;

    private TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public static TResult of(ArrayList<TImage> images) {
        return new TResult(images);
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    /** The first image (a single pick or capture). */
    public TImage getImage() {
        // Throws on an empty list here, where the library gives null.
        return images.get(0);
    }
}
