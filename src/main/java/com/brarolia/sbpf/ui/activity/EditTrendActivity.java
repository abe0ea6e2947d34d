/*
 * Lets the user edit an existing trend's text and images, then either save it when the current
 * user owns it or forward it otherwise, and can also save the trend's images to the gallery for
 * sharing. The Trend arrives in the "trend" intent extra. Its '|'-separated image string becomes
 * the images list, which feeds the ReleasePhotoAdapter grid; while fewer than nine images are
 * present, the list ends with an empty-path TImage that acts as the add slot. Image picks,
 * permission outcomes and share choices all come back through RxBus methods keyed by the same
 * codes this class passes out. On submit, every image is turned into a local File and sent with
 * the text to releasePresenter or sharePresenter. Sharing saves each image in turn through
 * downloadAndShare.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.models.Image;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.ShareInfoBean;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.presenter.ReleaseWithImagesRequest;
import com.brarolia.sbpf.presenter.ForwardDynamicRequest;
import com.brarolia.sbpf.adapter.ReleasePhotoAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.DownloadSuccessDialog;
import com.brarolia.sbpf.dialog.ShareDialog;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.KeyboardUtils;
import com.brarolia.sbpf.image.PermissionRequester;
import com.brarolia.sbpf.image.ShareFactory;
import com.brarolia.sbpf.image.ShareHelper;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.photo.PhotoPicker;
import com.brarolia.sbpf.ui.widget.DragCallback;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

/**
 * Screen that acts as a CommonActivity view, receiving presenter callbacks such as postEvent and
 * showConfirmDialog, and acting as the click target for ClickUtils and the adapter.
 */
public class EditTrendActivity extends CommonActivity {
    /**
     * Backing list for the grid. Inserts use size() - 1 so the empty add slot stays last, and any
     * list that grows past nine entries drops its final entry.
     */
    List<TImage> images = new ArrayList<>();
    /**
     * Filled on each share tap in reverse order of the trend's image string; downloadAndShare
     * walks it by index.
     */
    List<String> imageUrls;
    RecyclerView imageRecycler;
    String[] imageArray;
    TextView backView;
    TextView submitView;
    TextView shareView;
    /**
     * Recorded when an image is opened in the viewer; clickedView's grandparent is used to find
     * the grid cell for the return transition.
     */
    private int clickedPosition;
    private View clickedView;
    EmptyTextWatcher textWatcher;
    private EditText contentEdit;
    PhotoPicker photoPicker;
    ReleasePhotoAdapter imageAdapter;
    ReleaseWithImagesRequest releasePresenter;
    ForwardDynamicRequest sharePresenter;
    String releaseTag = "ReleaseTag";
    String sharePresenterTag = "ShareTrendPresenter";
    private Trend trend;
    boolean imagesChanged = false;
    private String trendId;
    /**
     * Set once camera permission has been granted, so later taps on the add slot open
     * PhotoActivity without asking again.
     */
    boolean cameraPending = false;

    /**
     * Extras from the returning viewer, read once by the exit shared-element callback and then
     * nulled.
     */
    private Bundle reenterBundle;
    private ShareDialog shareDialog;
    private ShareHelper shareHelper;
    /**
     * Saves imageUrls[index] to the gallery, then calls itself with index + 1, so images are saved
     * strictly one after another. When index reaches the last position it shows the success dialog
     * and copies text to the clipboard. For example, with three URLs the calls run 0, 1, 2, and
     * only the call with index 2 shows the dialog.
     */
    private void downloadAndShare(int index,String text){
        showLoadingDialog(R.string.loading_hint,false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try {
                    // downloadOnly with SIZE_ORIGINAL returns Glide's full-size file. get()
                    // blocks, which is why this runs on the io scheduler.
                    File file = Glide.with(EditTrendActivity.this)
                            .load(imageUrls.get(index))
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    emitter.onNext(file);
                } catch (Exception e) {
                    // A failed download emits no item and only completes, so neither consumer runs
                    // and the chain stops at this index after the toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("下载失败,请稍后再试");
                            dismissLoadingDialog();
                        }
                    });
                    e.printStackTrace();
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) {
                // galleryFile is a millisecond-named png under the external "dbshy" folder. Only
                // the pre-Q branch writes to it.
                File galleryFile = null;
                // 获取外存目录
                File fileDir = Environment.getExternalStorageDirectory();
                // 指定下载地址
                File downloadDir = new File(fileDir, "dbshy");
                // 判断下载路径是否存在
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }

                galleryFile = new File(downloadDir, System.currentTimeMillis() + ".png");
                // On Q and later the image goes through MediaStore: a pending row is inserted, the
                // decoded bitmap is written as JPEG at quality 50, and the row is then published.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String state = Environment.getExternalStorageState();
                    Uri external = null;
                    if (state.equals(Environment.MEDIA_MOUNTED)) {// 是否有SD卡
                        external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    }
                    // The row starts with IS_PENDING set to 1, so it stays hidden from other apps
                    // until the update below.
                    ContentValues values = buildImageValues(EditTrendActivity.this);//这种方法获取的是`DCIM/packageName`路径
                    Uri insertUri = getContentResolver().insert(external, values);
                    OutputStream fos = null;
                    try {
                        fos = getContentResolver().openOutputStream(insertUri);
                    } catch (FileNotFoundException e) {
                        // An exception thrown inside this consumer reaches the Throwable consumer
                        // below, which skips this image and carries on with the next.
                        throw new RuntimeException(e);
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    // Clearing the values first means the update changes only IS_PENDING and does
                    // not rewrite the name, path or dates.
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    getContentResolver().update(insertUri, values, null, null);
                }else{
                    // Before Q the raw bytes are copied to galleryFile, and a media-scan broadcast
                    // makes the gallery pick it up.
                    copyFile(file,galleryFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(galleryFile)));
                }
                if (index == imageUrls.size() - 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            ToastUtils.show("下载成功并复制文字到剪贴板");
                            DownloadSuccessDialog dialog = new DownloadSuccessDialog(EditTrendActivity.this);
                            // shareTarget is set to 0–3 by shareWx, shareWxCircle, shareQQ and
                            // shareQQZone just before the chain starts, and chooses which
                            // DownloadSuccessDialog variant is shown.
                            if (shareTarget == 0) {
                                dialog.showWeChatShare();
                            } else if (shareTarget == 1) {
                                dialog.showMomentsShare();
                            } else if (shareTarget == 2) {
                                dialog.showQqShare();
                            } else if (shareTarget == 3) {
                                dialog.showQzoneShare();
                            }
                            dialog.showDialog();
                            ClipboardUtils.copyText(EditTrendActivity.this, text);
                        }
                    });
                }else{
                    downloadAndShare(index+1,text);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failed save moves on to the next image. On the last index it only dismisses
                // the loading dialog, with no success dialog and no clipboard copy.
                if (index == imageUrls.size() - 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                }else{
                    downloadAndShare(index+1,text);
                }
            }
        });
    }
    /**
     * Builds the MediaStore row for a new image: a millisecond-based .jpg name under DCIM/<package
     * name>, IS_PENDING set to 1 so the file stays hidden while it is written, and taken, modified
     * and added times of now.
     */
    private ContentValues buildImageValues(Context context){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME,
                System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
        return values;
    }
    /**
     * Text watcher with no behaviour; it is attached to contentEdit in initView.
     */
    private class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // photoPicker gets the result first, so it can handle the result for request code 27 set
        // in initData.
        photoPicker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 记录返回时的位置，供共享元素动画映射使用
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Extras are copied into a new Bundle; the exit shared-element callback reads its "index"
        // entry.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_trend;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the picker state that photoPicker.onCreate(savedInstanceState) restores in
        // initData.
        photoPicker.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        photoPicker.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @RxSubscribe(code = 111, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> dataList) {
        showLoadingDialog(R.string.loading_hint, true);
        int size = dataList.size();
        // Only one entry is removed, so a list of ten is cut to nine.
        if (size > 9) {
            dataList.remove(size - 1);
        }
        ArrayList<TImage> tImagesWithImages = TUtils.getTImagesWithImages(dataList, TImage.FromType.OTHER);
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(200 * 1024)
                .setMaxPixel(width < height ? height : width)
                .enableReserveRaw(true)
                .create();
        CompressImageImpl.of(EditTrendActivity.this, config, tImagesWithImages, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                dismissLoadingDialog();
                // Example: 6 images plus the add slot make 7 entries; PhotoActivity was allowed 10
                // - 7 = 3 picks. Inserting 3 gives 10 entries, and removing the last one drops the
                // add slot, leaving 9 images.
                EditTrendActivity.this.images.addAll(EditTrendActivity.this.images.size() - 1, images);
                int size = EditTrendActivity.this.images.size();
                if (size > 9) {
                    EditTrendActivity.this.images.remove(size - 1);
                }
                imageAdapter.setData(EditTrendActivity.this.images, true);
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                dismissLoadingDialog();
                ToastUtils.show("图片有误，请重新选择");
            }
        })
                .compress();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        applyStatusBar(true,true,findViewById(R.id.vStatusBar));
        photoPicker = new PhotoPicker(this);
        photoPicker.onCreate(savedInstanceState);
        photoPicker.setRequestCode(27);
        imageRecycler = findViewById(R.id.activity_release_trend_rv);
        contentEdit = findViewById(R.id.edittext);
        shareView = findViewById(R.id.share_tv);
        backView = findViewById(R.id.back_tv);
        submitView = findViewById(R.id.btn);
        ShapeUtil.setShapeBackground(submitView,
                0, 0, 5,
                R.color.color_f44c4c);
    }

    @Override
    public void initView() {
        // Registers with RxBus before reading the Trend, so every @RxSubscribe handler below is
        // live from here until onDestroy.
        releasePresenter = new ReleaseWithImagesRequest(releaseTag, this);
        sharePresenter = new ForwardDynamicRequest(sharePresenterTag, this);
        textWatcher = new EmptyTextWatcher();
        contentEdit.addTextChangedListener(textWatcher);
        RxBus.getDefault().register(this);
        KeyboardUtils.showKeyboard(contentEdit);
        trend = (Trend) getIntent().getSerializableExtra("trend");
        // On return from the viewer, this maps the shared element to the image URL at the returned
        // index and to the matching child of the grid, so the transition lands on the right
        // thumbnail. Both maps are cleared first so only that pair is used.
        androidx.core.app.ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if(reenterBundle != null) {
                    int position = reenterBundle.getInt("index",0);
                    sharedElements.clear();
                    names.clear();
                    sharedElements.put(trend.getDynamic_img().split("\\|")[position],((RecyclerView)clickedView.getParent().getParent()).getChildAt(position));
                    reenterBundle = null;
                }
            }
        });
        contentEdit.setText(trend.getDynamic_title());
        // Ownership decides the button label here, and in onItemClick it decides whether the trend
        // is saved or forwarded.
        if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
            submitView.setText("保存");
        } else {
            submitView.setText("转发至相册");
        }
        // split takes a regex, so the '|' must be escaped; "a|b" gives two entries.
        imageArray = trend.getDynamic_img().split("\\|");
        trendId = trend.getId();
        // Four-column grid. DragCallback attached through ItemTouchHelper lets the thumbnails be
        // reordered by dragging.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setLayoutManager(layoutManager);
        imageAdapter = new ReleasePhotoAdapter(this, this);
        imageRecycler.setAdapter(imageAdapter);
        DragCallback dragCallback = new DragCallback();
        dragCallback.setAdapter(imageAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(imageRecycler);
        for (int i = 0; i < imageArray.length; i++) {
            images.add(TImage.of(imageArray[i], TImage.FromType.OTHER));
        }
        if (images != null) {
            // The add slot is appended only when fewer than nine images exist, so a full grid of
            // nine has no add button.
            if (images.size() < 9) {
                images.add(images.size(), TImage.of("", TImage.FromType.OTHER));
                imageAdapter.setData(images,true);
            } else {
                imageAdapter.setData(images,true);
            }
        } else {
            images = new ArrayList<>();
            images.add(images.size(), TImage.of("", TImage.FromType.OTHER));
            imageAdapter.setData(images,true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @RxSubscribe(code = 27, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        imagesChanged = true;
        for (int i = 0; i < result.getImages().size(); i++) {
            images.add(images.size() - 1, result.getImages().get(i));
        }
        int size = images.size();
        if (size > 9) {
            images.remove(size - 1);
        }
        imageAdapter.setData(images, true);
    }

    @RxSubscribe(code = 27, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void postEvent(String tag, Object data) {
        RxBus.getDefault().post(30, "");
        ToastUtils.show("保存成功");
        finish();
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void showConfirmDialog(String title, String yes_text, String message) {
        dismissLoadingDialog();
        submitView.setEnabled(true);
        ToastUtils.show(message);
    }

    @Override
    public void showHint(String message) {

    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(shareView,this);
        ClickUtils.setOnClick(backView,this);
        ClickUtils.setOnClick(submitView,this);
    }

    int shareTarget = 0;
    @Override
    public void onItemClick(View view, Object tag) {
        if (view.getId() == R.id.btn) {
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                showToastText("不能发布空的动态,说点什么吧~");
                return;
            }
            // One entry or fewer means only the add slot is left, so there is no real image to
            // send.
            if (images.size() <= 1) {
                showToastText("至少发布一张图片~");
                return;
            }
            showLoadingDialog(R.string.loading_hint, false);
            submitView.setEnabled(false);
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(contentEdit.getText().toString().trim()))
                params.put("dynamic_title", contentEdit.getText().toString().trim());
            else params.put("dynamic_title", "");
            params.put("dynamic_id", trendId);
            // imageCount counts every entry and then leaves out the last one if its path is empty.
            // Example: 3 images plus the add slot give 4, which becomes 3.
            imageCount = images.size();
            if (imageCount > 1) {
                String compressPath = images.get(imageCount - 1).getCompressPath();
                String path = TextUtils.isEmpty(compressPath) ? images.get(imageCount - 1).getOriginalPath() : compressPath;
                if (TextUtils.isEmpty(path)) {
                    imageCount -= 1;
                }
                // Files are keyed image1…imageN in grid order. The request is sent from whichever
                // branch adds the file that brings files.size() up to imageCount, so remote
                // downloads that finish late still trigger it once.
                LinkedHashMap<String, File> files = new LinkedHashMap<>();
                for (int i = 0; i < imageCount; i++) {
                    String key = "image" + (i + 1);
                    String imageCompressPath = images.get(i).getCompressPath();
                    String imagePath = TextUtils.isEmpty(imageCompressPath) ? images.get(i).getOriginalPath() : imageCompressPath;
                    if (!TextUtils.isEmpty(imagePath)) {
                        if (imagePath.startsWith("http")) {
                            // Remote images are downloaded on a new thread first. A null download
                            // becomes an empty-path File, which fails exists() and takes the error
                            // branch that re-enables submit.
                            Observable.just(imagePath).map(new Function<String, File>() {
                                @Override
                                public File apply(String path) {
                                    File file = ImageLoader.getInstance().downloadFile(path);
                                    if (file == null) {
                                        file = new File("");
                                    }
                                    return file;
                                }
                            }).subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(EditTrendActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) {
                                            if ((file != null) && file.exists()) {
                                                files.put(key, file);
                                                if (files.size() == imageCount) {
                                                    if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
                                                        releasePresenter.releaseWithImages(files, params);
                                                    } else {
                                                        sharePresenter.forwardDynamic(files, params);
                                                    }
                                                }
                                            } else {
                                                submitView.setEnabled(true);
                                                dismissLoadingDialog();
                                                showToastResource(R.string.base_info_error_img_hint2);
                                            }
                                        }
                                    });
                        } else {
                            // Local paths, either compressed or original, are sent as they are,
                            // without an existence check.
                            File file = new File(imagePath);
                            files.put(key, file);
                            if (files.size() == imageCount) {
                                if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
                                    releasePresenter.releaseWithImages(files, params);
                                } else {
                                    sharePresenter.forwardDynamic(files, params);
                                }
                            }
                        }
                    }
                }
            } else {
                if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
                    releasePresenter.releaseWithImages(null, params);
                } else {
                    sharePresenter.forwardDynamic(null, params);
                }
            }
        } else if (view.getId() == R.id.back_tv) {
            finish();
        } else if (view.getId() == R.id.share_tv) {
            if(trend == null){
                return;
            }
            if(TextUtils.isEmpty(trend.getDynamic_img())){
                return;
            }
            // Example: "a|b|c" is added with add(0, …), so imageUrls becomes [c, b, a].
            selectedUris = new ArrayList<>();
            imageUrls = new ArrayList<>();
            String[] split = trend.getDynamic_img().split("\\|");
            for (int i = 0; i < split.length; i++) {
                imageUrls.add(0, split[i]);
            }
            // From Q on the gallery save goes through MediaStore, so the share sheet opens at
            // once. Earlier versions first ask for WRITE_EXTERNAL_STORAGE with code 120, whose
            // handler opens the same sheet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String img = trend.getDynamic_img();
                String[] urlArray = img.split("\\|");
                ShareInfoBean bean = new ShareInfoBean();
                bean.share_title = trend.getDynamic_title();
                bean.urlArray = urlArray;
                shareWithBean(bean);
            } else {
                PermissionRequester.request(this, 120, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (view.getId() == R.id.public_image_view_cancel) {
            imagesChanged = true;
            int position = (int) tag;
            // position is the adapter index carried in tag.
            images.remove(position);

            // The add slot is put back only if the last entry is now a real image. Example: 9
            // images with no slot, remove one → 8, last has a path → slot appended. An emptied
            // list also gets a slot.
            if (images.size() > 0 && images.size() < 9) {
                if (!TextUtils.isEmpty(images.get(images.size() - 1).getOriginalPath())) {
                    images.add(TImage.of("", TImage.FromType.OTHER));
                }
            } else {
                images.add(TImage.of("", TImage.FromType.OTHER));
            }
            imageAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.public_image_view) {
            int position = (int) tag;
            // A tap on the add slot is recognised by being the last entry and having an empty
            // original path.
            if (position == images.size() - 1 && TextUtils.isEmpty(images.get(position).getOriginalPath())) {
                if (cameraPending) {
                    Intent intent = new Intent(EditTrendActivity.this, PhotoActivity.class);
                    // The allowance counts the add slot: 4 images plus the slot make 5 entries, so
                    // 10 - 5 = 5 more images may be picked.
                    intent.putExtra("num", 10 - images.size());
                    intent.putExtra("rxBusCode", 111);
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Q and later request media-read and camera permissions together on code 112.
                    // Older versions request storage on 114, whose handler then asks for the
                    // camera on 112.
                    PermissionRequester.request(this, 112, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
                } else {
                    PermissionRequester.request(this, 114,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else {
                if(trend == null){
                    return;
                }
                if(TextUtils.isEmpty(trend.getDynamic_img())){
                    return;
                }
                clickedPosition = position;
                clickedView = view;
                String shown = "";
                // Builds the viewer's '|'-joined list from the current grid, preferring compressed
                // paths and skipping the empty add slot, so an index into it matches the tapped
                // position.
                for (TImage image : images) {
                    String path = TextUtils.isEmpty(image.getCompressPath()) ? image.getOriginalPath() : image.getCompressPath();
                    if (!TextUtils.isEmpty(path)) {
                        shown += (shown.isEmpty() ? "" : "|") + path;
                    }
                }
                Intent intent = new Intent(this, TouchImageViewActivity.class);
                intent.putExtra("images", shown);
                intent.putExtra("position", position);
                // The tapped image's path is the transition name, which ties the thumbnail to the
                // viewer's matching image.
                Bundle startActivityBundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this, view, shown.split("\\|")[position]).toBundle();
                ContextCompat.startActivity(EditTrendActivity.this, intent, startActivityBundle);
            }
        }
    }

    /**
     * Shows a settings prompt whose code (110, 113 or 121) is the one cameraFaile, writeFaile or
     * storageFaile listen on. The tag "2" is the event value those handlers accept; isCancel is
     * not passed on.
     */
    public void showPermissionDialog(int code, String message, String cancel, String confirm, Object tag, boolean isCancel) {
        BaseDialog permissionDialog = new BaseDialog(this, code, message, cancel, confirm, false);
        permissionDialog.setTag(tag);
        permissionDialog.show();
    }

    @RxSubscribe(code = 28, observeOnThread = EventThread.MAIN)
    public void takePhotoResult(int photoType) {
        File file = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(file);
        photoPicker.enableCompress(200);
        photoPicker.enableOwnGallery();
        if (photoType == 0) {
            photoPicker.pickFromCapture(uri);
        } else if (photoType == 1) {
            photoPicker.pickMultiple(10 - images.size());
        }
    }

    @RxSubscribe(code = 112, observeOnThread = EventThread.MAIN)
    public void camera_permission(String msg) {
        // "1" is the go-ahead: the flag is remembered and PhotoActivity is opened with the
        // remaining allowance. Any other value offers the app settings through dialog code 110.
        if ("1".equals(msg)) {
            cameraPending = true;
            Intent intent = new Intent(EditTrendActivity.this, PhotoActivity.class);
            intent.putExtra("num", 10 - images.size());
            intent.putExtra("rxBusCode", 111);
            startActivity(intent);
        } else {
            showPermissionDialog(110, "相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    @RxSubscribe(code = 114, observeOnThread = EventThread.MAIN)
    public void storage_permission(String msg) {
        // When storage is granted, the camera permission is requested next on code 112, so
        // camera_permission finishes the flow.
        if ("1".equals(msg)) {
            PermissionRequester.request(this, 112, Manifest.permission.CAMERA);
        } else {
            showPermissionDialog(113, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }
    @RxSubscribe(code = 110, observeOnThread = EventThread.MAIN)
    public void cameraFaile(String event) {
        // Opens the app settings only for event "2", the tag that showPermissionDialog sets.
        if (TextUtils.equals("2", event)) {
            CommonUtils.openAppSettings(EditTrendActivity.this);

        }
    }

    @RxSubscribe(code = 121, observeOnThread = EventThread.MAIN)
    public void storageFaile(String event) {
        if (TextUtils.equals("2", event)) {
            CommonUtils.openAppSettings(EditTrendActivity.this);

        }
    }
    @RxSubscribe(code = 113, observeOnThread = EventThread.MAIN)
    public void writeFaile(String event) {
        if (TextUtils.equals("2", event)) {
            CommonUtils.openAppSettings(EditTrendActivity.this);
        }
    }
    private ArrayList<Uri> selectedUris;
    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream. Errors are only printed, and
     * both streams are closed in finally.
     */
    public void copyFile(File sourceFile, File destFile){
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @RxSubscribe(code = 120, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission_wx(String msg) {
        // Storage granted for code 120 opens the share sheet with the trend's title and all its
        // image URLs.
        if ("1".equals(msg)) {
                String img = trend.getDynamic_img();
                String[] urlArray = img.split("\\|");
                ShareInfoBean bean = new ShareInfoBean();
                bean.share_title = trend.getDynamic_title();
                bean.urlArray = urlArray;
                shareWithBean(bean);
        } else {
            showPermissionDialog(121, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }
    @RxSubscribe(code = 122, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String msg) {
        if ("1".equals(msg)) {
            // Code 122 starts saving at index 0 without changing shareTarget, so the dialog
            // variant from the last share choice is reused.
            downloadAndShare(0,trend.getDynamic_title());
        } else {
            showPermissionDialog(121, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }
    @RxSubscribe(code = 107, observeOnThread = EventThread.MAIN)
    public void shareWx(String event) {
        // Each of the four share handlers sets shareTarget, 0 to 3, and then saves every image
        // from index 0.
        shareTarget = 0;
        downloadAndShare(0,trend.getDynamic_title());
    }

    @RxSubscribe(code = 108, observeOnThread = EventThread.MAIN)
    public void shareWxCircle(String event) {
        shareTarget = 1;
        downloadAndShare(0,trend.getDynamic_title());
    }

    @RxSubscribe(code = 105, observeOnThread = EventThread.MAIN)
    public void shareQQ(String event) {
        shareTarget = 2;
        downloadAndShare(0,trend.getDynamic_title());
    }

    @RxSubscribe(code = 106, observeOnThread = EventThread.MAIN)
    public void shareQQZone(String event) {
        shareTarget = 3;
        downloadAndShare(0,trend.getDynamic_title());
    }
    /**
     * Set in onItemClick and read by the async download callbacks, which compare files.size()
     * against it.
     */
    int imageCount = 0;
    // 抽出来分享的对象
    private void shareWithBean(ShareInfoBean bean) {
        // The dialog and helper are created lazily and reused. Codes 107, 108, 105 and 106 are
        // what shareWx, shareWxCircle, shareQQ and shareQQZone subscribe to.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        if (shareHelper == null) {
            shareHelper = ShareFactory.createShareHelper(this);
        }
        ShareFactory.showShareDialog(EditTrendActivity.this, shareDialog, shareHelper,bean, 107, 108, 105, 106);
    }
}
