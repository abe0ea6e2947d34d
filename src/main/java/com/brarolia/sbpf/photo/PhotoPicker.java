/*
 * Wraps the TakePhoto library for one Activity, covering capture, gallery and multi-pick, each
 * with optional cropping and compression. The hosting Activity must forward onCreate,
 * saveInstanceState, onActivityResult and permission results here, because TakePhoto keeps its
 * state through them. Permission checks run in invoke. A call that must wait is stored and
 * replayed by handlePermissions. Success and failure results are posted on RxBus under
 * requestCode.
 */
package com.brarolia.sbpf.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.rxbus.RxBus;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

public class PhotoPicker implements TakePhoto.TakeResultListener, InvokeListener {
    TakePhoto takePhoto;
    /**
     * Used only as the RxBus event id for results. It stays 0 unless setRequestCode is called
     * first.
     */
    int requestCode;
    Activity activity;
    /**
     * Both default to 480 and are passed to buildCropOptions by every crop variant.
     */
    int maxWidth = 480;//裁剪输出宽高
    int maxHeight = 480;
    boolean aspectCrop = false;//是否按比例裁剪
    /**
     * Holds the last call that needed a permission prompt, so handlePermissions can resume it once
     * the user answers.
     */
    InvokeParam pendingInvokeParam;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void enableCompress(int size) {
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // size is taken in KiB: a size of 200 gives a 204800-byte limit. The pixel limit is the
        // longer screen side, for example 1920 on a 1080x1920 screen.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(size * 1024)
                .setMaxPixel(width >= height ? width : height)
                .enableReserveRaw(true)
                .create();
        getTakePhoto().onEnableCompress(config, false);
    }

    public void enableOwnGallery() {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        getTakePhoto().setTakePhotoOptions(builder.create());

    }

    public CropOptions buildCropOptions(int outputX, int outputY) {
        CropOptions.Builder builder = new CropOptions.Builder();

        // Both branches fix the output size. Only aspect mode also locks the crop frame's ratio to
        // outputX:outputY.
        if (aspectCrop) {
            builder.setAspectX(outputX).setAspectY(outputY);
            builder.setOutputX(outputX).setOutputY(outputY);
        } else {
            builder.setOutputX(outputX).setOutputY(outputY);
        }
        builder.setCropType(2);
        return builder.create();
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The proxy from TakePhotoInvocationHandler routes each TakePhoto call through invoke
            // on this object before running it, which is how the permission checks are performed.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(activity, this));
        }
        return takePhoto;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);

    }

    public void onCreate(Bundle savedInstanceState) {
        getTakePhoto().onCreate(savedInstanceState);
    }

    public void pickFromCapture(Uri imageUri) {
        getTakePhoto().onPickFromCapture(imageUri);
    }

    public void pickFromCaptureWithCrop(Uri imageUri) {
        getTakePhoto().onPickFromCaptureWithCrop(imageUri, buildCropOptions(maxWidth, maxHeight));
    }

    public void pickFromGallery() {
        getTakePhoto().onPickFromGallery();
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(activity), invokeParam.getMethod());
        // Only WAIT is remembered; other results are returned directly for the proxy to act on.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingInvokeParam = invokeParam;
        }
        return type;
    }

    public void pickFromGalleryWithCrop(Uri imageUri) {
        getTakePhoto().onPickFromGalleryWithCrop(imageUri, buildCropOptions(maxWidth, maxHeight));
    }

    public void pickMultiple(int maxNum) {
        getTakePhoto().onPickMultiple(maxNum);
    }

    public void pickMultipleWithCrop(int maxNum) {
        getTakePhoto().onPickMultipleWithCrop(maxNum, buildCropOptions(maxWidth, maxHeight));
    }

    public void handlePermissions(int requestCode, String[] permissions, int[] grantResults) {
        // Uses pendingInvokeParam from the last WAIT result; if nothing was waiting, that value is
        // null.
        PermissionManager.handlePermissionsResult(activity, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), pendingInvokeParam, this);
    }

    public void saveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
    }

    public void setAspectCrop(boolean aspectCrop) {
        this.aspectCrop = aspectCrop;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;

    }

    public void setMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public void takeFail(TResult result, String msg) {
        // The failure message and the success TResult share one event id, so subscribers must
        // check the payload type to tell them apart.
        RxBus.getDefault().post(requestCode, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        RxBus.getDefault().post(requestCode, result);
    }
}
