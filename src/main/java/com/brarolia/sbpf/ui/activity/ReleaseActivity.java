/*
 * Builds a screen for publishing a post made of text and up to nine images, which are uploaded
 * through ReleaseWithImagesRequest. Image picking, compression, permission results and dialog
 * answers come back as RxBus events, so the activity registers with RxBus in initView and
 * unregisters in onDestroy. All handlers share imageList, which holds the chosen images followed,
 * while there are fewer than nine, by an empty-path TImage that the grid shows as the add tile. On
 * publish, images are keyed in order, remote ones are downloaded first, and the request fires once
 * every file is in the map.
 */
package com.brarolia.sbpf.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.KeyboardUtils;
import com.brarolia.sbpf.image.PermissionRequester;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.ReleaseWithImagesRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.DragCallback;
import com.brarolia.sbpf.adapter.ReleasePhotoAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.NoNumberDialog;
import com.brarolia.sbpf.photo.PhotoPicker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.uitl.TUtils;

public class ReleaseActivity extends CommonActivity {
    private EditText contentEdit;
    TextView publishTextView;
    TextView backTextView;
    PhotoPicker photoHelper;
    RecyclerView imageRecyclerView;
    ReleasePhotoAdapter imageAdapter;
    /**
     * Invariant: real images first, then at most one trailing TImage with an empty path as the add
     * tile. Holding nine real images, the list has no add tile.
     */
    List<TImage> imageList = new ArrayList<>();

    ReleaseWithImagesRequest presenter;

    EmptyTextWatcher textWatcher;
    /**
     * Passed to the presenter in initView along with this activity as its view.
     */
    String presenterTag = "ReleaseTag";
    /**
     * 判断是否已经获取到动态权限
     */
    boolean cameraGranted = false;
    /**
     * Number of files the upload map must reach before the request is sent, set on each publish.
     * Shared with the download callbacks, which compare against it.
     */
    int imageCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_release;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }


    //将Bitmap缓存到本地,并返回图片地址
    public static String saveBitmapToCache(Bitmap bitmap, String name) {
        // Any earlier cache file with the same name is deleted first, so repeated calls overwrite
        // one file per name. Returns the absolute path, or null if writing throws an IOException.
        File file = new File(AMTApplication.getInstance().getExternalCacheDir() + "/" + name + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException ex) {
            return null;
        }
        return file.getAbsolutePath();
    }

    //获取Bitmap视频某一帧缓存到本地,并返回图片地址
    public static String saveVideoFrame(String videoPath) {
        // Frame comes from getFrameAtTime() with no time argument and is cached under the fixed
        // name "face", so each call replaces the previous frame.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        Bitmap frame = retriever.getFrameAtTime();
        return saveBitmapToCache(frame, "face");
    }

    public void showConfirmDialog(final int code, String message, String sureLabel,
                                  String cancelLabel, Object tag, boolean postOnCancel) {
        // Codes used here (29, 110, 113) match the @RxSubscribe codes of finish, cameraFaile and
        // writeFaile below, and the tag travels with the dialog.
        BaseDialog dialog = new BaseDialog(this, code, message, sureLabel, cancelLabel,
                postOnCancel);
        dialog.setTag(tag);
        dialog.show();
    }

    /**
     * 处理点击
     */
    @Override
    public void onItemClick(View v, Object object) {
        if (v.getId() == R.id.publish_tv) {//点击按钮
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                showToastText("不能发布空的动态,说点什么吧~");
                return;
            }
            // Because of the trailing add tile, a size of 1 means no real image, so at least one
            // picture is required.
            if (imageList.size()<=1){
                showToastText("至少发布一张图片~");
                return;
            }
            //开始联网
            showLoadingDialog(R.string.loading_hint,false);
            // Stays disabled until a failure callback or a failed download turns it back on.
            publishTextView.setEnabled(false);
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                params.put("dynamic_title", contentEdit.getText().toString().trim());
            } else {
                params.put("dynamic_title", "");
            }
            Map<String, File> upload = null;
            // Drops the add tile from the count when the last entry has no path. Example: three
            // photos plus the tile give size 4, then imageCount 3.
            imageCount = imageList.size();
            if (imageCount > 1) {
                upload = new LinkedHashMap<>();
                String path = imageList.get(imageCount - 1).getCompressPath();
                if (TextUtils.isEmpty(path)) {
                    path = imageList.get(imageCount - 1).getOriginalPath();
                }
                if (TextUtils.isEmpty(path)) {
                    imageCount--;
                }
                // Keys are numbered from 1 in list order (dynamic_img1, dynamic_img2, ...), and
                // the LinkedHashMap keeps that insertion order for local files.
                for (int j = 0; j < imageCount; j++) {
                    String name = "dynamic_img" + (j+1);
                    String imagePath = imageList.get(j).getCompressPath();
                    if (TextUtils.isEmpty(imagePath)) {
                        imagePath = imageList.get(j).getOriginalPath();
                    }
                    if (!TextUtils.isEmpty(imagePath)) {
                        if (imagePath.startsWith("http")) {//网络链接
                            final String key = name;
                            final Map<String, File> files = upload;
                            // Remote images are downloaded on a new thread and delivered on the
                            // main thread. The binding ends the subscription when the activity is
                            // destroyed.
                            Observable.just(imagePath).map(new Function<String, File>() {
                                @Override
                                public File apply(String url) throws Exception {
                                    File file = ImageLoader.getInstance().downloadFile(url);
                                    if (file == null) {
                                        // A failed download becomes an empty-path File so that the
                                        // exists() check below reports the error instead of
                                        // receiving null.
                                        return new File("");
                                    }
                                    return file;
                                }
                            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers
                                    .mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe
                                    (new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            if (file == null || !file.exists()) {
                                                publishTextView.setEnabled(true);
                                                dismissLoadingDialog();
                                                showToastResource(R.string.base_info_error_img_hint2);
                                                return;
                                            }
                                            files.put(key, file);
                                            // Downloads finish in any order, so whichever callback
                                            // fills the map to imageCount sends the request.
                                            if (files.size() == imageCount) {
                                                presenter.releaseWithImages(files, params);
                                            }
                                        }
                                    });
                        } else {
                            upload.put(name, new File(imagePath));
                            // When all images are local, the last loop pass fills the map and
                            // sends the request synchronously.
                            if (upload.size() == imageCount) {
                                presenter.releaseWithImages(upload, params);
                            }
                        }
                    }
                }
            } else {
                //无图片
                presenter.releaseWithImages(upload, params);
            }
        } else if (v.getId() == R.id.back_tv) {
            // Code 29 matches finish(String), which closes the screen.
            showConfirmDialog(29, getString(R.string.give_up_publish_trend), getString(R.string
                            .perfect_userinfo_exit_give_up),
                    getString(R.string
                            .perfect_userinfo_exit_continue_edit), "", false);
        } else if (v.getId() == R.id.public_image_view_cancel) {
            int position = (int) object;
            // After removal, an add tile is appended when the list was full and its last entry is
            // a real image, or when the list is now empty.
            imageList.remove(position);
            if (imageList.size() > 0 && imageList.size() < 9) {
                if (!TextUtils.isEmpty(imageList.get(imageList.size() - 1).getCompressPath())) {
                    imageList.add(TImage.of("", TImage.FromType.OTHER));
                }
            } else {
                imageList.add(TImage.of("", TImage.FromType.OTHER));
            }
            imageAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.public_image_view) {//选择图片
            int position = (int) object;
            // Only a tap on the trailing add tile with an empty path opens the picker. Taps on
            // real images do nothing here.
            if (position == imageList.size() - 1 && TextUtils.isEmpty(imageList.get
                    (position).getOriginalPath())) {
                if (cameraGranted) {
                    Intent intent = new Intent(this, PhotoActivity.class);
                    // Remaining slots: with two photos plus the tile, size is 3, so 10 - 3 = 7
                    // more can be picked. 111 is the RxBus code photoSelect listens on.
                    intent.putExtra("num", 10 - imageList.size());
                    intent.putExtra("rxBusCode", 111);
                    startActivity(intent);
                } else {
                    // On API 33 and above, media-image and camera permissions are requested
                    // together under code 112. Older versions first ask for storage under 114, and
                    // storage_permission then asks for the camera.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PermissionRequester.request(this, 112, Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.CAMERA);
                    } else {//Android版本<33
                        PermissionRequester.request(this, 114, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        }
    }

    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 110)
    public void cameraFaile(String msg) {
        // "2" is the tag given to the permission-denied dialog, so only that dialog's event opens
        // the app settings.
        if (TextUtils.equals("2", msg)) {
            CommonUtils.openAppSettings(this);
        }
    }

    /**
     * 获取相机、写入权限
     */
    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 112)
    public void camera_permission(String msg) {
        if ("1".equals(msg)) {
            // Once set, later add-tile taps skip the permission request and open PhotoActivity
            // directly.
            cameraGranted = true;
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("num", 10 - imageList.size());
            intent.putExtra("rxBusCode", 111);
            startActivity(intent);
        } else {
            // The settings label is passed in the cancel slot with postOnCancel set to true.
            showConfirmDialog(110, "相机权限被拒绝,是否去设置",
                    getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }
    }

    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 29)
    public void finish(String msg) {
        // Calls the no-argument Activity.finish(), not this method, so it does not recurse.
        finish();
    }

    @Override
    public void showHint(String hint) {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String message) {
        // Presenter failure path: the button is always re-enabled, and code "10008" shows
        // NoNumberDialog instead of a toast.
        dismissLoadingDialog();
        //发布失败
        if (TextUtils.equals(code, "10008")) {
            publishTextView.setEnabled(true);
            new NoNumberDialog(this, 1).show();
        } else {
            publishTextView.setEnabled(true);
            ToastUtils.show(message);
        }
    }

    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 27)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 27)
    public void getPhotoSuc(TResult result) {
        for (int i = 0; i < result.getImages().size(); i++) {
            // Inserting at size - 1 keeps each new image ahead of the add tile.
            imageList.add(imageList.size() - 1, result.getImages().get(i));
        }
        int count = imageList.size();
        // Example: eight photos plus the tile (9) and one new photo give 10, so the last entry,
        // the tile, is removed, leaving nine photos.
        if (count > 9) {
            imageList.remove(count - 1);
        }
        imageAdapter.setData(imageList, true);
    }

    /**
     * 写入手机数据权限 + 相机权限
     */
    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 114)
    public void storage_permission(String msg) {
        if ("1".equals(msg)) {//同意
            // Storage granted, so the camera is requested next, and its answer arrives through
            // camera_permission on code 112.
            PermissionRequester.request(this, 112, Manifest.permission.CAMERA);
        } else {//拒绝访问本地文件权限
            showConfirmDialog(113, "读写手机内部存储权限被拒绝,是否去设置",
                    getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }
    }

    @Override
    public void postEvent(String tag, Object data) {
        // Posts code 30 with an empty payload so other subscribers learn a post was published,
        // then closes the screen.
        RxBus.getDefault().post(30, "");
        ToastUtils.show("发布成功");
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // PhotoPicker receives results for its own requests before the base class handles them.
        photoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog(29, getString(R.string.give_up_publish_trend), getString(R.string
                        .perfect_userinfo_exit_give_up),
                getString(R.string
                        .perfect_userinfo_exit_continue_edit), "", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initView, so this activity stops getting bus events after
        // destruction.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photoHelper.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        photoHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 111)
    public void photoSelect(ArrayList<Image> selected) {
        // Stays up until compression succeeds or fails.
        showLoadingDialog(R.string.loading_hint,true);//图片压缩ing
        int count = selected.size();
        // When more than nine images arrive, only the last one is dropped, so a count above ten
        // stays above nine.
        if (count > 9) {
            selected.remove(count - 1);
        }
        ArrayList<TImage> images = TUtils.getTImagesWithImages(selected, TImage
                .FromType.OTHER);
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // Targets about 200 KB and caps the larger edge at the larger screen side.
        // enableReserveRaw keeps the originals beside the compressed copies.
        CompressImage compress = CompressImageImpl.of(this, new CompressConfig
                .Builder()
                .setMaxSize(200 * 1024)
                .setMaxPixel(width >= height ? width : height)
                .enableReserveRaw(true)
                .create(), images, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                dismissLoadingDialog();
                // Same rule as getPhotoSuc: insert ahead of the add tile, then drop the tile once
                // more than nine entries exist.
                imageList.addAll(imageList.size() - 1, images);
                int count = imageList.size();
                if (count > 9) {
                    imageList.remove(count - 1);
                }
                imageAdapter.setData(imageList, true);
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                dismissLoadingDialog();
                ToastUtils.show("图片有误，请重新选择");
            }
        });

        compress.compress();
    }

    @Override
    public void initView() {
        // Uses contentEdit and imageRecyclerView, which initData looks up, so initData must have
        // run first.
        presenter = new ReleaseWithImagesRequest(presenterTag, this);
        textWatcher = new EmptyTextWatcher();
        contentEdit.addTextChangedListener(textWatcher);
        RxBus.getDefault().register(this);
        KeyboardUtils.showKeyboard(contentEdit);
        // The caller may pass an initial image list. A null extra starts a new list holding only
        // the add tile.
        imageList = (List<TImage>) getIntent().getSerializableExtra("list");
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        imageRecyclerView.setHasFixedSize(true);
        imageRecyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ReleasePhotoAdapter(this, this);
        imageRecyclerView.setAdapter(imageAdapter);
        DragCallback callback = new DragCallback();
        callback.setAdapter(imageAdapter);
        new ItemTouchHelper(callback).attachToRecyclerView(imageRecyclerView);
        if (imageList != null) {
            // A passed list with nine or more entries gets no add tile.
            if (imageList.size() < 9) {
                imageList.add(imageList.size(), TImage.of("", TImage.FromType
                        .OTHER));
                imageAdapter.setData(imageList, true);
            } else {
                imageAdapter.setData(imageList, true);
            }
        } else {
            imageList = new ArrayList<>();
            imageList.add(imageList.size(), TImage.of("", TImage.FromType
                    .OTHER));
            imageAdapter.setData(imageList, true);
        }
    }

    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 28)
    public void takePhotoResult(int photoType) {
        // Each call makes a new timestamp-named file under the cache's temp folder and creates the
        // folder if missing.
        File file = new File(getExternalCacheDir(), "/temp/" + System
                .currentTimeMillis() + ".png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);
        photoHelper.enableCompress(200);
        photoHelper.enableOwnGallery();
        // 0 captures from the camera into that file, and 1 picks up to 10 - size images from the
        // picker's own gallery.
        if (photoType == 0) {
            photoHelper.pickFromCapture(imageUri);
        } else if (photoType == 1) {
            photoHelper.pickMultiple(10 - imageList.size());
        }
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(publishTextView, this);
        ClickUtils.setOnClick(backTextView, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        applyStatusBar(true, true, findViewById(R.id.vStatusBar));
        // PhotoPicker gets the saved state before anything else, and request code 27 matches the
        // getPhotoSuc and getPhotoFaile subscriptions.
        photoHelper = new PhotoPicker(this);
        photoHelper.onCreate(savedInstanceState);
        photoHelper.setRequestCode(27);
        imageRecyclerView = findViewById(R.id.activity_release_trend_rv);
        contentEdit = findViewById(R.id.edittext);
        publishTextView = findViewById(R.id.publish_tv);
        backTextView = findViewById(R.id.back_tv);
        ShapeUtil.setShapeBackground(publishTextView, 0, 0, 22, R.color.color_f44c4c);
    }

    @RxSubscribe(observeOnThread = EventThread.MAIN, code = 113)
    public void writeFaile(String msg) {
        // Same settings rule as cameraFaile, for the storage-denied dialog sent with code 113.
        if (TextUtils.equals("2", msg)) {
            CommonUtils.openAppSettings(this);
        }
    }


    /**
     * Every callback is empty, so typing has no effect. The publish check reads the text only when
     * tapped.
     */
    private class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
