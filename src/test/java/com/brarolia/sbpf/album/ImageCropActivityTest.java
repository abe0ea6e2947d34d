/*
 * Tests the crop screen when it is started by UCrop's intent. A readable picture is cropped to a
 * 1:1 ratio and capped at 120 by 120 pixels once the title bar's right button is clicked. A
 * missing picture makes the screen finish with UCrop's error result. Screens are opened through
 * Album, and tearDown destroys them after each test.
 */
package com.brarolia.sbpf.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.ui.activity.ImageCropActivity;

import org.devio.takephoto.imagecrop.UCrop;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The crop screen as TakePhoto starts it: UCrop's intent by its action, with the aspect ratio and the most size.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    @After
    public void tearDown() {
        Album.closeAll();
    }

    private static ImageCropActivity open(File picture, File output) {
        // The intent is addressed by action only. Resolving it through the package manager first
        // proves that the manifest maps that action to ImageCropActivity; the class is then set
        // explicitly so Robolectric can build it.
        Intent intent = UCrop.of(Uri.fromFile(picture), Uri.fromFile(output)).withAspectRatio(1, 1)
                .getIntent("com.brarolia.sbpf.ui.activity.ImageCropActivity")
                .putExtra(UCrop.EXTRA_MAX_SIZE_SET, true)
                .putExtra(UCrop.EXTRA_MAX_SIZE_X, 120)
                .putExtra(UCrop.EXTRA_MAX_SIZE_Y, 120);
        ResolveInfo screen = AMTApplication.getInstance().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ImageCropActivity.class.getName(), screen.activityInfo.name);
        return Album.open(ImageCropActivity.class, intent.setClassName(AMTApplication.getInstance(), screen.activityInfo.name));
    }

    @Test
    public void theMiddleOfThePictureIsCroppedToTheRatioWithinTheMostSize() throws Exception {
        File output = new File(AMTApplication.getInstance().getCacheDir(), "cropped.jpg");
        // The largest 1:1 area of a 300x200 picture is 200x200, so the 120 limit must scale it
        // down to exactly 120x120 as asserted below.
        ImageCropActivity crop = open(Album.png("wide.png", 300, 200), output);
        Album.click(crop.findViewById(R.id.public_title_right));

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(Uri.fromFile(output), UCrop.getOutput(shadowOf(crop).getResultIntent()));
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        assertEquals(120, cropped.getWidth());
        assertEquals(120, cropped.getHeight());
    }

    @Test
    public void aPictureThatCannotBeReadIsAnsweredWithUCropsError() {
        File cache = AMTApplication.getInstance().getCacheDir();
        // No file exists under this name, so the screen fails on load and finishes with its result
        // without any click.
        ImageCropActivity crop = open(new File(cache, "gone.png"), new File(cache, "cropped.jpg"));

        assertEquals(UCrop.RESULT_ERROR, shadowOf(crop).getResultCode());
        assertNotNull(UCrop.getError(shadowOf(crop).getResultIntent()));
    }
}
