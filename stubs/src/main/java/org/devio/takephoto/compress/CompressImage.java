/*
 * Stand-in for TakePhoto's CompressImage (org.devio.takephoto, not served): compresses a list of images and
 * tells the listener, on the main thread, when all are done or one failed.
 */
package org.devio.takephoto.compress;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;

public interface CompressImage {

    void compress();

    interface CompressListener {
        void onCompressSuccess(ArrayList<TImage> images);

        void onCompressFailed(ArrayList<TImage> images, String msg);
    }
}
