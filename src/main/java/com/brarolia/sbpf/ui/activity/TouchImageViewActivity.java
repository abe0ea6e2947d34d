/*
 * Full-screen image pager that gets a "|"-separated list of image URLs and a start position from
 * its intent. initData builds one TouchImageView per URL and preloads each bitmap through
 * ImageLoader. ImageLoadListener counts the results, and once the last one arrives it installs the
 * pager adapter, jumps to the start page and resumes the postponed shared-element enter
 * transition. A long press or the more button records the current page's URL and opens a download
 * menu, and the choice comes back as RxBus events that lead to saveImage, on older systems after a
 * write-permission request. Leaving the screen returns the current page as "index" in the result
 * intent.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.BaseActivity;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.RecyclerViewDialog;
import com.brarolia.sbpf.pager.ViewListAdapter;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.PermissionRequester;
import com.brarolia.sbpf.image.ShareHelper;
import com.brarolia.sbpf.image.StatusBarUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.TouchImageView;
import com.brarolia.sbpf.ui.widget.TouchImageViewPager;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TouchImageViewActivity extends BaseActivity {

    /**
     * Dialog last shown by showDialog; while it is still showing, further showDialog calls are
     * ignored.
     */
    private BaseDialog dialog;
    TouchImageViewPager viewPager;
    //页面数量
    TextView numberText;
    //下载
    ImageView moreButton, closeButton;
    private ShareHelper helper;
    private ArrayList<Uri> uris;
    //图片url
    String[] images;
    /**
     * URL of the page to save, set just before the download menu opens and read later by the RxBus
     * handlers that call saveImage.
     */
    String currentUrl;
    /**
     * One view per URL, in the same order as images; each view's tag holds its index.
     */
    List<View> imageViews;
    /**
     * Number of preload callbacks received so far, shared by all ImageLoadListener instances and
     * reset to 0 once the adapter is installed.
     */
    int loadedCount = 0;

    /**
     * Page index last passed to updateCounter; the long-press and more-button paths read it to
     * pick currentUrl.
     */
    int currentPosition = 0;

    /**
     * Shows a non-cancelable loading dialog, downloads the original-size file through Glide on an
     * IO thread, then writes it to shared storage on a new thread and reports the result through a
     * toast.
     */
    private void saveImage(final String url) {
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try {
                    // get() blocks until the download finishes, which is allowed here because the
                    // subscription runs on Schedulers.io().
                    File file = Glide.with(TouchImageViewActivity.this)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    emitter.onNext(file);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("下载失败,请稍后再试");
                        }
                    });
                    dismissLoadingDialog();
                    e.printStackTrace();
                    // The source completes instead of signalling an error, so the error consumer
                    // below never runs for download failures; that is why the dialog is dismissed
                    // here.
                    emitter.onComplete();
                    return;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        File storageDir = Environment.getExternalStorageDirectory();
                        File saveDir = new File(storageDir, "ptx");
                        if (!saveDir.exists()) {
                            saveDir.mkdirs();
                        }
                        // The name comes from the current time in milliseconds; targetFile is used
                        // only on the pre-Android-10 branch.
                        String fileName = System.currentTimeMillis() + ".png";
                        // 将图片保存在指定文件夹中
                        File targetFile = new File(saveDir, fileName);
                        // On Android 10 and later, the image is inserted as a MediaStore row
                        // instead of being copied into a folder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri external;
                            //高于10 重新保存一份
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                //外部存储可用
                                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else {
                                //外部存储不可用
                                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                            }
                            // The row is created with IS_PENDING set to 1, so it stays hidden from
                            // other apps until the write below finishes and the flag is cleared.
                            ContentValues contentValues = createImageValues(TouchImageViewActivity.this);
                            Uri insertUri = getContentResolver().insert(external, contentValues);
                            OutputStream fos = null;
                            try {
                                fos = getContentResolver().openOutputStream(insertUri);
                            } catch (FileNotFoundException e) {
                                // A stream that cannot be opened becomes a RuntimeException thrown
                                // inside onNext, which RxJava routes to the error consumer that
                                // dismisses the loading dialog.
                                throw new RuntimeException(e);
                            }
                            // The downloaded file is decoded and re-encoded as JPEG at quality 50,
                            // so this copy is recompressed whatever the source format was.
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Clearing first makes the update change only IS_PENDING, which
                            // publishes the finished image.
                            contentValues.clear();
                            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                            getContentResolver().update(insertUri, contentValues, null, null);
                        } else {
                            //低于10
                            copyFile(file, targetFile);
                            // Asks the media scanner to index the copied file so it shows up in
                            // gallery apps.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(targetFile);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                        // The toast and dialog must be handled on the main thread, because this
                        // consumer runs on a worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtils.show("保存成功");
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // This runs on the worker thread chosen by observeOn, not on the main
                        // thread.
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Builds the values for a new pending image row under DCIM/<package name>, with a
     * millisecond-based ".jpg" name that matches the JPEG compression in saveImage. RELATIVE_PATH
     * and IS_PENDING exist only from Android 10, and this is called only from that branch.
     */
    private ContentValues createImageValues(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        return contentValues;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_touch_imageview;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initView() {
    }

    /**
     * Stores the page and shows a one-based counter; for example, page 0 of 5 images fills
     * photos_num with 1 and 5.
     */
    final void updateCounter(int position) {
        currentPosition = position;
        numberText.setText(CommonUtils.getFormattedString(R.string.photos_num, position + 1, images.length));
    }

    private void showDownloadMenu() {
        String[] stringArray = getResources().getStringArray(R.array.download);
        // The dialog is given 56, the same code that download() subscribes to.
        new RecyclerViewDialog(this, stringArray, 2, 56).show();
    }

    /**
     * Copies the file in 1 KB chunks and closes both streams in finally. A failure is only printed
     * and is never rethrown to the caller.
     */
    public void copyFile(File sourceFile, File targetFile) {
        FileInputStream inBuff = null;
        FileOutputStream outBuff = null;
        try {
            // 新建文件输入流
            inBuff = new FileInputStream(sourceFile);
            // 新建文件输出流
            outBuff = new FileOutputStream(
                    targetFile);
            // 缓冲数组
            byte[] b = new byte[1024];
            int len;
            // The loop stops when read returns -1 at the end of the stream.
            while ((len = inBuff.read(b)) > 0) {
                outBuff.write(b, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            try {
                if (inBuff != null) {
                    inBuff.close();
                }
                if (outBuff != null) {
                    outBuff.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing while a previous dialog is still visible. Otherwise it creates a BaseDialog
     * with the given code, cancel behaviour, tag and title visibility.
     */
    public void showDialog(int code, String msg, String cancelStr, String sureStr, Object tag, boolean postOnCancel, int titleVisible) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new BaseDialog(this, code, msg, cancelStr, sureStr, postOnCancel);
        dialog.setTag(tag);
        dialog.setTitleVisibility(titleVisible);
        dialog.show();
    }

    @Override
    public void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCounter(position);
                // Remaps the shared element to the page now shown, keyed by its URL, so the return
                // transition animates that page instead of the start page.
                ActivityCompat.setEnterSharedElementCallback(TouchImageViewActivity.this, new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names,
                                                    Map<String, View> sharedElements) {
                        // Clearing drops the default mapping, so only the current page takes part
                        // in the transition.
                        sharedElements.clear();
                        sharedElements.put(images[position], imageViews.get(position));
                    }
                });
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Both buttons report to onItemClick through this activity.
        ClickUtils.setOnClick(closeButton, this);
        ClickUtils.setOnClick(moreButton, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registration lets the @RxSubscribe methods below receive events; it is undone in
        // onDestroy.
        RxBus.getDefault().register(this);
        // The enter transition is held until every bitmap has loaded; ImageLoadListener resumes
        // it.
        supportPostponeEnterTransition();
        StatusBarUtil.setTranslucentStatus(this);
        viewPager = findViewById(R.id.activity_touch_imageview_pager);
        numberText = findViewById(R.id.activity_touch_imageview_num);
        moreButton = findViewById(R.id.more_iv);
        closeButton = findViewById(R.id.close_iv);
        Intent intent = getIntent();
        String imagesStr = intent.getStringExtra("images");
        int position = intent.getIntExtra("position", 0);
        // The "images" extra must be present. The pipe is escaped because split takes a regex, so
        // "a.jpg|b.jpg" gives two pages, and "position" defaults to 0.
        images = imagesStr.split("\\|");
        imageViews = new ArrayList<>();
        for (int k = 0, len = images.length; k < len; ++k) {
            final TouchImageView imageView = new TouchImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The index tag lets ImageLoadListener put the view back at its own slot.
            imageView.setTag(k);

            imageViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single tap leaves the viewer the same way the back key does.
                    onBackPressed();
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The URL comes from currentPosition, the page last reported by updateCounter,
                    // rather than from this view's tag.
                    currentUrl = images[currentPosition];
                    showDownloadMenu();
                    return false;
                }
            });
            // Each view gets its own listener, and every listener shares the total count and the
            // start position.
            ImageLoader.getInstance().preloadBitmap(images[k], new ImageLoadListener(imageView, len, position));
        }
    }

    /**
     * Receives one preload result per image. It sets the bitmap on success, and when the last
     * callback arrives it builds the pager and starts the transition; a null result closes the
     * activity.
     */
    private class ImageLoadListener implements ImageLoader.ResultCallback {
        final TouchImageView imageView;
        final int totalCount;
        final int position;

        ImageLoadListener(TouchImageView imageView, int totalCount, int position) {
            this.imageView = imageView;
            this.totalCount = totalCount;
            this.position = position;
        }

        @Override
        public void onResult(Object object) {
            // The counter goes up before the null check, so a failed load also counts toward
            // totalCount.
            ++loadedCount;
            if (object != null) {
                imageView.setImageBitmap((Bitmap) object);
                imageViews.set((int) imageView.getTag(), imageView);
                // imageViews already has one entry per image from initData, so the test
                // effectively waits for the last callback; with 3 images, the third successful
                // result triggers setup.
                if (imageViews.size() == totalCount && loadedCount == totalCount) {
                    loadedCount = 0;
                    viewPager.setAdapter(new ViewListAdapter(imageViews, position));

                    viewPager.setCurrentItem(position);
                    updateCounter(position);
                    ActivityCompat.setEnterSharedElementCallback(TouchImageViewActivity.this, new SharedElementCallback() {
                        @Override
                        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                            sharedElements.clear();
                            // This maps the start page; the page-change listener replaces the
                            // mapping after swipes.
                            sharedElements.put(images[position], imageViews.get(position));
                        }
                    });
                    supportStartPostponedEnterTransition();
                }
            } else {
                // If any image fails to load, the whole viewer closes.
                finish();
            }
        }
    }

    /**
     * Receives the result of the permission request made with code 58 in download(). "1" saves the
     * image; any other value offers a settings dialog with code 57 and tag "2".
     */
    @RxSubscribe(code = 58, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String permission) {
        if ("1".equals(permission)) {
            saveImage(currentUrl);
        } else {
            showDialog(57, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    @RxSubscribe(code = 57, observeOnThread = EventThread.MAIN)
    public void storageFaile(String from) {
        // Only the tag "2" set by write_neicun_permission opens the app settings page.
        if (TextUtils.equals("2", from)) {
            CommonUtils.openAppSettings(this);
        }
    }

    @RxSubscribe(code = 56, observeOnThread = EventThread.MAIN)
    public void download(int index) {
        // The MediaStore path on Android 10 and later saves without asking for write permission,
        // while older versions request it first and continue in write_neicun_permission. The menu
        // index is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImage(currentUrl);
        } else {
            PermissionRequester.request(this, 58, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onItemClick(View view, Object tag) {
        switch (view.getId()) {
            case R.id.close_iv:
                onBackPressed();
                break;
            case R.id.more_iv:
                currentUrl = images[currentPosition];
                showDownloadMenu();
                break;
            case 1:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns the current page as "index" and finishes after the shared-element transition instead
     * of doing the default back handling. It calls the superclass method directly, so this class's
     * override is not entered.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("index", viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void supportFinishAfterTransition() {
        // Sets the same "index" result for any caller that finishes through the transition.
        Intent intent = new Intent();
        intent.putExtra("index", viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.supportFinishAfterTransition();
    }
}
