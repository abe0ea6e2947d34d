/*
 * Stand-in for TakePhoto's TakePhotoImpl (org.devio.takephoto, not served). Images come from the device's own
 * apps through startActivityForResult: the camera (MediaStore.ACTION_IMAGE_CAPTURE, written to the given file)
 * and the gallery (ACTION_PICK for one image; ACTION_GET_CONTENT allowing several when "own gallery" is on).
 * Cropping goes to the project's crop screen through its UCrop. onActivityResult turns the answers into a
 * TResult of TImages with file paths (gallery content is copied to a cache file), compresses them when
 * compression is enabled, and calls the TakeResultListener.
 */
package org.devio.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.imagecrop.UCrop;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Unlike the library, this stub never opens the library's own album or crop activities: picking
 * goes through the system's apps and cropping through the screen named by CROP_ACTION.
 */
public class TakePhotoImpl implements TakePhoto {
    public static final int PICK_FROM_CAMERA = 1001;
    public static final int PICK_FROM_GALLERY = 1002;
    /** Action by which UCrop names the project's crop screen. */
    private static final String CROP_ACTION = "com.brarolia.sbpf.ui.activity.ImageCropActivity";

    private final Activity activity;
    private final TakeResultListener listener;
    private TakePhotoOptions takePhotoOptions;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private CropOptions cropOptions;
    /** Where the camera writes (no crop) or where the crop writes (one image). */
    private Uri outPutUri;
    /** The camera's file when the photo is cropped afterwards. */
    private Uri tempUri;
    private int limit = 1;
    /** Images waiting to be cropped, and which one is at the crop screen. */
    private ArrayList<TImage> cropImages;
    private int cropIndex;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickMultiple(int limit) {
        pickFromGallery(limit, null, null);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        pickFromGallery(limit, null, options);
    }

    @Override
    public void onPickFromGallery() {
        pickFromGallery(1, null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pickFromGallery(1, outPutUri, options);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.cropOptions = null;
        this.outPutUri = outPutUri;
        this.tempUri = null;
        capture(outPutUri);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.cropOptions = options;
        this.outPutUri = outPutUri;
        this.tempUri = Uri.fromFile(newCacheFile("capture", ".jpg"));
        capture(tempUri);
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takePhotoOptions");
        compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        showCompressDialog = savedInstanceState.getBoolean("showCompressDialog");
        cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
        outPutUri = savedInstanceState.getParcelable("outPutUri");
        tempUri = savedInstanceState.getParcelable("tempUri");
        limit = savedInstanceState.getInt("limit", 1);
        cropImages = (ArrayList<TImage>) savedInstanceState.getSerializable("cropImages");
        cropIndex = savedInstanceState.getInt("cropIndex");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("takePhotoOptions", takePhotoOptions);
        outState.putSerializable("compressConfig", compressConfig);
        outState.putBoolean("showCompressDialog", showCompressDialog);
        outState.putSerializable("cropOptions", cropOptions);
        outState.putParcelable("outPutUri", outPutUri);
        outState.putParcelable("tempUri", tempUri);
        outState.putInt("limit", limit);
        outState.putSerializable("cropImages", cropImages);
        outState.putInt("cropIndex", cropIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FROM_CAMERA) {
            if (resultCode != Activity.RESULT_OK) {
                listener.takeCancel();
            } else if (cropOptions != null) {
                ArrayList<TImage> images = new ArrayList<>();
                images.add(TImage.of(tempUri.getPath(), TImage.FromType.CAMERA));
                startCrop(images);
            } else {
                ArrayList<TImage> images = new ArrayList<>();
                images.add(TImage.of(outPutUri.getPath(), TImage.FromType.CAMERA));
                handleResult(images);
            }
        } else if (requestCode == PICK_FROM_GALLERY) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                listener.takeCancel();
                return;
            }
            ArrayList<TImage> images;
            try {
                images = readPicked(data);
            } catch (IOException e) {
                listener.takeFail(TResult.of(new ArrayList<TImage>()), "没有获取到图片");
                return;
            }
            if (images.isEmpty()) {
                listener.takeFail(TResult.of(images), "没有获取到图片");
            } else if (cropOptions != null) {
                startCrop(images);
            } else {
                handleResult(images);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && cropImages != null) {
            if (resultCode == Activity.RESULT_OK) {
                Uri cropped = UCrop.getOutput(data);
                cropImages.get(cropIndex).setOriginalPath(cropped.getPath());
                cropIndex++;
                if (cropIndex < cropImages.size()) {
                    crop();
                } else {
                    ArrayList<TImage> images = cropImages;
                    cropImages = null;
                    handleResult(images);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                ArrayList<TImage> images = cropImages;
                cropImages = null;
                Throwable error = UCrop.getError(data);
                listener.takeFail(TResult.of(images), error == null ? "裁剪失败" : error.getMessage());
            } else {
                cropImages = null;
                listener.takeCancel();
            }
        }
    }

    private void pickFromGallery(int limit, Uri outPutUri, CropOptions options) {
        this.limit = limit;
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent;
        // The library's onPickMultiple always opens its own album screen, which enforces the
        // limit; here several images are allowed only with "own gallery" on, and otherwise a
        // multi-pick falls back to a single ACTION_PICK with limit 1.
        if (limit > 1 && takePhotoOptions != null && takePhotoOptions.isWithOwnGallery()) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            this.limit = 1;
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        start(intent, PICK_FROM_GALLERY);
    }

    private void capture(Uri fileUri) {
        File file = new File(fileUri.getPath());
        file.getParentFile().mkdirs();
        // A file:// Uri may not leave the app: hand the camera the project's file provider's Uri of the same file.
        Uri shared = FileProvider.getUriForFile(activity, activity.getPackageName() + ".h5.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shared);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, PICK_FROM_CAMERA);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(new ArrayList<TImage>()), "没有找到可用的应用");
        }
    }

    /** The chosen images (at most limit), each copied to a file of this app when it is not a file already. */
    private ArrayList<TImage> readPicked(Intent data) throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<TImage> images = new ArrayList<>();
        // The system picker does not cap the count, so images beyond limit are dropped here rather
        // than refused on screen as in the library's album.
        for (int i = 0; i < uris.size() && i < limit; i++) {
            images.add(TImage.of(toFilePath(uris.get(i)), TImage.FromType.OTHER));
        }
        return images;
    }

    private String toFilePath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newCacheFile("pick", ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private File newCacheFile(String prefix, String suffix) {
        File dir = new File(activity.getExternalCacheDir(), "temp");
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.nanoTime() + suffix);
    }

    private void startCrop(ArrayList<TImage> images) {
        cropImages = images;
        cropIndex = 0;
        crop();
    }

    private void crop() {
        TImage image = cropImages.get(cropIndex);
        Uri destination = outPutUri != null && cropImages.size() == 1 ? outPutUri
                : Uri.fromFile(newCacheFile("crop", ".jpg"));
        // CropOptions' choice between the system's crop and the library's own crop is not read:
        // every crop goes through UCrop.
        UCrop uCrop = UCrop.of(Uri.fromFile(new File(image.getOriginalPath())), destination);
        if (cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
            uCrop.withAspectRatio(cropOptions.getAspectX(), cropOptions.getAspectY());
        }
        Intent intent = uCrop.getIntent(CROP_ACTION);
        if (cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
            intent.putExtra(UCrop.EXTRA_MAX_SIZE_SET, true);
            intent.putExtra(UCrop.EXTRA_MAX_SIZE_X, cropOptions.getOutputX());
            intent.putExtra(UCrop.EXTRA_MAX_SIZE_Y, cropOptions.getOutputY());
        }
        start(intent, UCrop.REQUEST_CROP);
    }

    private void handleResult(final ArrayList<TImage> images) {
        if (compressConfig == null) {
            listener.takeSuccess(TResult.of(images));
            return;
        }
        final ProgressDialog dialog = showCompressDialog ? ProgressDialog.show(activity, null, "正在压缩照片...") : null;
        CompressImageImpl.of(activity, compressConfig, images, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.takeSuccess(TResult.of(images));
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                listener.takeFail(TResult.of(images), msg);
            }
        }).compress();
    }
}
