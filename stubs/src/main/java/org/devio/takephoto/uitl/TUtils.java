/*
 * Stand-in for TakePhoto's TUtils (org.devio.takephoto, not served): turns the images chosen in the app's own
 * picker (multipleimageselect's Image) into TakePhoto's TImages.
 */
package org.devio.takephoto.uitl;

import com.darsh.multipleimageselect.models.Image;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;

public class TUtils {

    public static ArrayList<TImage> getTImagesWithImages(ArrayList<Image> images, TImage.FromType fromType) {
        ArrayList<TImage> tImages = new ArrayList<>();
        for (Image image : images) {
            tImages.add(TImage.of(image.path, fromType));
        }
        return tImages;
    }
}
