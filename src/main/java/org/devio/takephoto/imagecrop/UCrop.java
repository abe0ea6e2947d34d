/*
 * Builds the Intent that opens an image-crop screen and reads its result. of() stores the source
 * and destination URIs in an options bundle, and withAspectRatio adds ratio extras. setType and
 * withTargetActivity choose how the intent is addressed. A SCALE type sends it by an action
 * string, and any other type sends it to the class given to withTargetActivity. start launches it
 * for a result from an activity or fragment, by default with request code 69, and getOutput and
 * getError read the returned intent.
 */
package org.devio.takephoto.imagecrop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UCrop {

    /**
     * Values for setType, of which start checks only SCALE.
     */
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    /**
     * Every extra key shares this prefix, and getOutput and getError read back the keys of the
     * same names.
     */
    private static final String EXTRA_PREFIX = "org.devio.takephoto";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = EXTRA_PREFIX + ".CropAspectRatio";
    public static final String EXTRA_MAX_SIZE_X = EXTRA_PREFIX + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = EXTRA_PREFIX + ".MaxSizeY";
    public static final String EXTRA_ASPECT_RATIO_SET = EXTRA_PREFIX + ".AspectRatioSet";
    public static final String EXTRA_MAX_SIZE_SET = EXTRA_PREFIX + ".MaxSizeSet";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    /**
     * The same intent and bundle are reused, so each getIntent call adds the extras again. A class
     * set by an earlier getIntent(Context) call stays on the intent.
     */
    private final Intent mCropIntent;
    private final Bundle mCropOptionsBundle;
    private Class<?> targetClazz;
    /**
     * Defaults to NONE, which makes start address the intent by class.
     */
    private int type = 0;

    private UCrop(@NonNull Uri source, @NonNull Uri destination) {
        this.mCropIntent = new Intent();
        this.mCropOptionsBundle = new Bundle();
        this.mCropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        this.mCropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    @Nullable
    public static Throwable getError(@NonNull Intent result) {
        // Returns null when the result carries no error extra.
        return (Throwable)result.getSerializableExtra(EXTRA_ERROR);
    }

    @Nullable
    public static Uri getOutput(@NonNull Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static UCrop of(@NonNull Uri source, @NonNull Uri destination) {
        return new UCrop(source, destination);
    }

    public Intent getIntent(@NonNull Context context) {
        this.mCropIntent.setClass(context, this.targetClazz);
        this.mCropIntent.putExtras(this.mCropOptionsBundle);
        return this.mCropIntent;
    }

    public UCrop setType(int type) {
        this.type = type;
        return this;
    }

    public void start(@NonNull Activity activity) {
        this.start(activity, REQUEST_CROP);
    }

    /**
     * Sets a flag along with both terms, e.g. 16 and 9 for a 16:9 crop.
     */
    public UCrop withAspectRatio(float x, float y) {
        this.mCropOptionsBundle.putBoolean(EXTRA_ASPECT_RATIO_SET, true);
        this.mCropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        this.mCropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withTargetActivity(Class clazz) {
        this.targetClazz = clazz;
        return this;
    }

    public void start(@NonNull Activity activity, int requestCode) {
        if (type == SCALE) {
            activity.startActivityForResult(this.getIntent("com.brarolia.sbpf.ui.activity.ImageCropActivity"), requestCode);
        } else {
            activity.startActivityForResult(this.getIntent(activity), requestCode);
        }
    }

    /**
     * The parameter is used as the intent action, not as the type field.
     */
    public Intent getIntent(String type) {
        this.mCropIntent.setAction(type);
        this.mCropIntent.putExtras(this.mCropOptionsBundle);
        return this.mCropIntent;
    }

    public void start(@NonNull Context context, @NonNull Fragment fragment) {
        this.start(context, fragment, REQUEST_CROP);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start(@NonNull Context context, @NonNull Fragment fragment, int requestCode) {
        if (type == SCALE) {
            fragment.startActivityForResult(this.getIntent("com.brarolia.sbpf.ui.activity.ImageCropActivity"), requestCode);
        } else {
            fragment.startActivityForResult(this.getIntent(context), requestCode);
        }
    }

    /**
     * Has no members, and source retention keeps it out of compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GestureTypes {
    }
}
