/*
 * Shows one image taken from the intent extra "image", lets the user replace it by picking or
 * shooting a photo, and saves the shown image into the device gallery. The more button opens a
 * menu dialog built with code 200, the RxBus code that more() subscribes to; more() then starts
 * the PhotoPicker or a save. Picker results come back on code 201. For types 2 and 3 the new photo
 * is uploaded as the user or shop head image, and postEvent stores the returned URL in imageUrl
 * and the shared UserInfo. Saving downloads imageUrl through Glide off the main thread, then
 * writes through MediaStore on Android Q and later, or copies into external storage after a
 * storage-permission answer on code 198.
 */
package com.brarolia.sbpf.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.bean.HeadBean;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.RecyclerViewDialog;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.PermissionRequester;
import com.brarolia.sbpf.image.StatusBarUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.photo.PhotoPicker;
import com.brarolia.sbpf.presenter.ModifyShopHeadImageRequest;
import com.brarolia.sbpf.presenter.ModifyUserHeadImageRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.devio.takephoto.model.TResult;

public class BigImageActivity2 extends CommonActivity {

    /**
     * Read from AMTApplication in initView; postEvent changes its head fields and writes it back
     * so other screens see the new image.
     */
    private UserInfo userInfo;

    /**
     * Both requests are created in initView with the tags below, and postEvent tells their
     * responses apart by those tags.
     */
    ModifyShopHeadImageRequest shopHeadUploadPresenter;
    ModifyUserHeadImageRequest headUploadPresenter;

    /**
     * The two tags must differ, since postEvent routes a response by plain string equality on
     * them.
     */
    String headTaskTag = "UploadHeadPresenter";
    String shopHeadTaskTag = "UploadShopHeadPresenter";

    ImageView touchImageView;
    ImageView moreButton;
    ImageView closeButton; // 关闭
    private TextView titleView;
    // 要保存的图片
    String imageUrl;

    /**
     * Created in initData; this activity forwards saved state, activity results and permission
     * results to it so pick and capture flows survive and complete.
     */
    PhotoPicker takePhotoHelper;

    /**
     * Comes from the intent with default 1. Type 1 only previews and picks without crop; type 2
     * uploads as the user head, type 3 as the shop head.
     */
    int type; // 类型

    /**
     * Kept so showAlertDialog can skip building a second dialog while one is already showing.
     */
    private BaseDialog confirmDialog;
    /**
     * Compressed file of the latest picked or captured photo.
     */
    private File imageFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_big_image2;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }


    @Override
    public void initView() {
        userInfo = AMTApplication.getUserInfo();

        shopHeadUploadPresenter = new ModifyShopHeadImageRequest(shopHeadTaskTag, this);
        headUploadPresenter = new ModifyUserHeadImageRequest(headTaskTag, this);

    }

    @Override
    public void initListener() {
        // moreButton and closeButton are looked up in initData, so they must already be assigned
        // when this runs for the clicks to attach.
        ClickUtils.setOnClick(moreButton, this);
        ClickUtils.setOnClick(closeButton, this);
    }


    @Override
    public void initData(Bundle saveInstanceState) {
        takePhotoHelper = new PhotoPicker(this);
        takePhotoHelper.onCreate(saveInstanceState);
        takePhotoHelper.setRequestCode(201);
        moreButton = findViewById(R.id.more_iv);
        closeButton = findViewById(R.id.close_iv);
        titleView = findViewById(R.id.title_tv);

        final Intent intent = getIntent();
        imageUrl = intent.getStringExtra("image");
        type = intent.getIntExtra("type", 1);
        // Only type 1 gets the fixed title; other types keep the layout's title text.
        if (type == 1) {
            titleView.setText("微商相册二维码");
        }
        // Needed for every @RxSubscribe method here to receive events; balanced by unregister in
        // onDestroy.
        RxBus.getDefault().register(this);
        supportPostponeEnterTransition();
        StatusBarUtil.setStatusBar(this);
        touchImageView = findViewById(R.id.activity_touch_imageview);
        // Placeholder resource 0 is passed through to the loader as given.
        ImageLoader.getInstance().loadPlaceholderImage(touchImageView, imageUrl, 0);

    }

    @Override
    public void showToast(String content) {

    }

    @Override
    public void showConfirmDialog(String title, String msg, String left) {

    }

    @Override
    public void showHint(String msg) {

    }


    private void showMoreMenu() {
        String[] items = getResources().getStringArray(R.array.image_more);
        // The last argument, 200, matches the RxBus code of more(), which receives the chosen
        // item's index.
        RecyclerViewDialog dialog = new RecyclerViewDialog(this, items, 4, 200);
        dialog.show();
    }

    @Override
    public void onItemClick(View v, Object tag) {
        switch (v.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.more_iv:
                showMoreMenu();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The picker saves its own state first so a capture or crop in progress can be restored
        // after recreation.
        takePhotoHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        takePhotoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        takePhotoHelper.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The failure message arrives on the same code 201 as the success result, but with a String
     * payload instead of a TResult.
     */
    @RxSubscribe(code = 201, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    @RxSubscribe(code = 201, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        // Uses the compressed path, which exists because more() enables compression before every
        // pick.
        imageFile = new File(result.getImage().getCompressPath());
        ImageLoader.getInstance().loadPlaceholderImage(touchImageView, imageFile, 0);
        // Type 1 stops after showing the local file; types 2 and 3 upload it, and any other type
        // does nothing more.
        if (type == 1) {
            return;
        } else if (type == 2) {
            headUploadPresenter.modifyUserHeadImage(imageFile);
        } else if (type == 3) {
            shopHeadUploadPresenter.modifyShopHeadImage(imageFile);
        }
    }




    @Override
    public void postEvent(String taskTag, Object response) {
        // Each branch sets imageUrl to the server URL so a later save downloads the uploaded
        // image, then posts code 61 or 160 with an empty payload for subscribers of those codes.
        if (TextUtils.equals(headTaskTag, taskTag)) {
            HeadBean head = (HeadBean) response;
            imageUrl = head.getHead();
            userInfo.setHeadImg(head.getHead());
            AMTApplication.setUserInfo(userInfo);
            RxBus.getDefault().post(61, "");
            return;
        }
        if (TextUtils.equals(shopHeadTaskTag, taskTag)) {
            HeadBean head = (HeadBean) response;
            imageUrl = head.getHead();
            userInfo.setMerchant_head_img(head.getHead());
            AMTApplication.setUserInfo(userInfo);
            RxBus.getDefault().post(160, "");
            return;
        }
    }
    @RxSubscribe(code = 198, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String msg) {
        // "1" means the storage permission was granted; anything else leads to the settings
        // prompt.
        if ("1".equals(msg)) {
            saveImageToGallery(0, imageUrl);
            return;
        }
        // The dialog gets code 199 and tag "2", the code and value that storageFaile listens for
        // before opening app settings.
        showAlertDialog(199, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
    }

    public void showAlertDialog(int code, String msg, String leftStr, String rightStr, Object tag, boolean postOnCancel, int tvTitleVisibility) {
        // Shows a new dialog only when none exists or the last one is closed, so repeated denials
        // do not stack dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new BaseDialog(this, code, msg, leftStr, rightStr, postOnCancel);
            confirmDialog.setTag(tag);
            confirmDialog.setTitleVisibility(tvTitleVisibility);
            confirmDialog.show();
        }
    }

    @RxSubscribe(code = 199, observeOnThread = EventThread.MAIN)
    public void storageFaile(String code) {
        if (TextUtils.equals("2", code)) {
            CommonUtils.openAppSettings(this);
        }
    }

    /**
     * 下载当前图片并保存到相册
     */
    private void saveImageToGallery(int type, final String url) {
        // Every path below must dismiss this dialog: the download failure branch, the success
        // consumer and the error consumer.
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> it) {
                File file = null;
                try {
                    // downloadOnly at SIZE_ORIGINAL fetches the full-size file; get() blocks until
                    // it is ready, which is why this runs on the io scheduler.
                    FutureTarget<File> target = Glide.with(BigImageActivity2.this).load(imageUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    file = target.get();
                    it.onNext(file);
                } catch (Exception e) {
                    // Toasts must run on the UI thread, and this code is on an io thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("保存失败,请稍后再试");
                        }
                    });
                    BigImageActivity2.this.dismissLoadingDialog();
                    e.printStackTrace();
                    // Completes without emitting, so the saving consumer never runs after a failed
                    // download.
                    it.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        OutputStream outputStream;
                        File storageDir = Environment.getExternalStorageDirectory();
                        String dirName = "dbshy";
                        File appDir = new File(storageDir, dirName);
                        if (!appDir.exists()) {
                            appDir.mkdirs();
                        }
                        String fileName = System.currentTimeMillis() + ".png";
                        File galleryFile = new File(appDir, fileName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri external;
                            // Targets the external image collection only while external storage is
                            // mounted, and the internal collection otherwise.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else {
                                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                            }
                            ContentValues values = buildImageValues(BigImageActivity2.this);
                            // Inserts a row marked pending by buildImageValues; the bytes are
                            // written to its URI next.
                            Uri insertUri = BigImageActivity2.this.getContentResolver().insert(external, values);

                            try {
                                outputStream = getContentResolver().openOutputStream(insertUri);
                            } catch (FileNotFoundException e) {
                                // In RxJava 2 an exception thrown inside the consumer is passed to
                                // the error consumer, which dismisses the loading dialog.
                                throw new RuntimeException(e);
                            }
                            // Decodes the downloaded file and re-encodes it as JPEG at quality 50,
                            // whatever its source format, matching the .jpg display name.
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Clearing first means the update changes only IS_PENDING; setting it
                            // to 0 makes the finished image visible to other apps.
                            values.clear();
                            values.put(MediaStore.Images.Media.IS_PENDING, 0);
                            getContentResolver().update(insertUri, values, null, null);
                        } else {
                            // Below Q the downloaded bytes are copied unchanged into the dbshy
                            // folder, and the scan broadcast lets the gallery index the new file.
                            copyFile(file, galleryFile);
                            BigImageActivity2.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(galleryFile)));
                        }
                        BigImageActivity2.this.dismissLoadingDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("保存成功");
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        BigImageActivity2.this.dismissLoadingDialog();
                    }
                });
    }


    private ContentValues buildImageValues(Context context) {
        ContentValues values = new ContentValues();
        // Names the entry by current milliseconds with .jpg and files it under DCIM/<package name>
        // in shared storage.
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        // Pending 1 hides the entry from other apps until saveImageToGallery clears the flag after
        // writing.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        return values;
    }

    /**
     * Copies source to target in 1024-byte chunks. Errors are only printed, so a failed copy can
     * leave a partial or empty target while the caller still reports success.
     */
    public void copyFile(File source, File target) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(source);
            fileOutputStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams whether or not the copy failed.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @RxSubscribe(code = 200, observeOnThread = EventThread.MAIN)
    public void more(int index) {
        // Capture target is cache/temp/<millis>.png in the app's external cache; the temp folder
        // is created if missing.
        String fileName = System.currentTimeMillis() + ".png";
        String filePath = "/temp/" + fileName;
        File toFile = new File(getExternalCacheDir(), filePath);
        File toFileDir = toFile.getParentFile();
        if (!toFileDir.exists()) {
            toFileDir.mkdirs();
        }
        Uri outputFile = Uri.fromFile(toFile);
        // Compression is enabled before each pick, so getPhotoSuc can rely on a compressed path.
        takePhotoHelper.enableCompress(200);
        takePhotoHelper.enableOwnGallery();
        // Index 0 picks one image from the gallery, 1 captures with the camera, and 2 saves the
        // current image; any other index does nothing. Types other than 1 also get a crop step.
        if (index == 0) {
            if (type == 1) {
                takePhotoHelper.pickMultiple(1);
            } else {
                takePhotoHelper.pickMultipleWithCrop(1);
            }
        } else if (index == 1) {
            if (type == 1) {
                takePhotoHelper.pickFromCapture(outputFile);
            } else {
                takePhotoHelper.pickFromCaptureWithCrop(outputFile);
            }
        } else if (index == 2) {
            // On Q and later the MediaStore insert needs no storage permission, so saving starts
            // at once; older versions request it and continue in write_neicun_permission on code
            // 198.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageToGallery(0, imageUrl);
            } else {
                PermissionRequester.request(this, 198, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }
}
