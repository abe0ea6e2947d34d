/*
 * Shows the detail of one dynamic and lets the viewer act on it. initView registers with RxBus and
 * asks GetDynamicDetailsRequest for the dynamic named by the "trendId" extra. Every presenter
 * reports back through postEvent or showConfirmDialog with its tag string, and postEvent fills the
 * views, shows owner-only buttons and builds the picture grid. Clicks in onItemClick start
 * requests or open confirm dialogs, and many follow-ups arrive as @RxSubscribe handlers keyed by
 * integer codes (105-108 share targets, 117/118 confirmations, 119-123 permission results, 30
 * reload). Downloads run through downloadImages, which saves one image per call and chains to the
 * next.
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

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.ShareInfoBean;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.adapter.PictureGridAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.DownloadSuccessDialog;
import com.brarolia.sbpf.dialog.NoNumberDialog;
import com.brarolia.sbpf.dialog.ShareDialog;
import com.brarolia.sbpf.image.AppInstallChecker;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.PermissionRequester;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ShareFactory;
import com.brarolia.sbpf.image.ShareHelper;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.brarolia.sbpf.presenter.DeleteDynamicRequest;
import com.brarolia.sbpf.presenter.DownDynamicRequest;
import com.brarolia.sbpf.presenter.GetDynamicDetailsRequest;
import com.brarolia.sbpf.presenter.RefreshTrendPresenter;
import com.brarolia.sbpf.presenter.TopDynamicRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.ExpandableTextView;
import com.brarolia.sbpf.ui.widget.NoScrollGridLayoutManager;
import com.brarolia.sbpf.ui.widget.PublicTitle;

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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MyPictureDetailActivity extends CommonActivity {

    PublicTitle titleBar;
    ImageView headIv;
    TextView nameTv;
    TextView timeTv;
    TextView sourceTv;
    TextView sourceTimeTv;
    RecyclerView trendRv;
    TextView contactTv, shareTv, downloadTv, downlineTv, editTv;
    TextView refreshTv, delTv, topTv;
    /**
     * Read from the "trendId" intent extra in initView; every presenter request in this class is
     * sent with this id.
     */
    String trendId;
    /**
     * Rebuilt from trend.getDynamic_img() on each download or share click, in reverse order of the
     * stored string; downloadImages indexes into it by position.
     */
    List<String> imageUrls; //图片URL的集合
    /**
     * Each presenter is built with one of these tags, and postEvent and showConfirmDialog compare
     * the incoming tag with them to decide which result arrived.
     */
    String detailTag = "GetTrendDetailPresenter";
    String refreshTag = "RefreshTrendPresenter";
    String delTag = "DelTrendPresenter";
    String topTag = "TopTrendPresenter";
    String downlineTag = "DownLineTrendPresenter";
    GetDynamicDetailsRequest trendPresenter;
    RefreshTrendPresenter refreshPresenter;
    DeleteDynamicRequest delPresenter;
    TopDynamicRequest topPresenter;
    DownDynamicRequest downlinePresenter;
    //是否已置顶
    boolean topped = false;
    private Trend trend;
    private BaseDialog dialog;
    //记录当前点击的位置
    private int clickedPosition;
    /**
     * Grid item view last tapped; the exit shared element callback climbs two parents from it to
     * reach the RecyclerView.
     */
    private View clickedView;
    /**
     * Copy of the extras returned by the picture viewer in onActivityReenter; the exit callback
     * reads it once and then sets it back to null.
     */
    private Bundle savedBundle;
    private ShareDialog shareDialog;//分享
    private ShareHelper shareHelper;//分享
    /**
     * Set by the four share handlers before the download starts, and read after the last image to
     * choose the success dialog variant. The download button does not set it, so it keeps its last
     * value (0 at start).
     */
    int shareType = 0;//0保存到微信,1保存到朋友圈,2保存到QQ,3保存到QQ空间
    TextView idSourceTv;
    ExpandableTextView expandableTextView;

    /**
     * 下载所有图片并复制文字到剪切板
     */

    private void downloadImages(int position, String text) {
        // Each call saves only imageUrls[position] and then calls itself with position + 1 from
        // either callback, so images are fetched one after another. imageUrls must be filled
        // before the first call with 0. The loading dialog is shown on every call and is dismissed
        // only at the last index.
        showLoadingDialog(R.string.loading_hint, false);
        // The emitter runs on the io scheduler and both consumers run on a new thread, so the
        // blocking download and the disk writes stay off the main thread; UI work is posted with
        // runOnUiThread.
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try {
                    // get() blocks until Glide has the original-size image as a local file. Any
                    // failure goes to onError, which the second consumer handles.
                    File file = Glide.with(MyPictureDetailActivity.this).load(imageUrls.get(position)).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    emitter.onNext(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File resourceFile) {

                        // 创建存储路径
                        File storageDir = Environment.getExternalStorageDirectory();
                        // Folder "dbshy" under the external storage root. Only the pre-Android 10
                        // branch writes into it, but it is created on every call.
                        File targetDir = new File(storageDir, "dbshy");
                        if (!targetDir.exists()) {
                            targetDir.mkdirs();
                        }


                        // 构建目标文件
                        String fileName = System.currentTimeMillis() + ".png";
                        // The name is the current millisecond count plus ".png". Only the copyFile
                        // branch below uses this file.
                        File targetFile = new File(targetDir, fileName);


                        /* 判断当前系统是否是Android10以上 */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri external;
                            // Uses the external image collection when storage is mounted, and
                            // falls back to the internal one otherwise.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else {
                                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                            }
                            // The row is inserted with IS_PENDING = 1, so it stays hidden from
                            // other apps until the update below clears the flag.
                            ContentValues values = createImageValues(MyPictureDetailActivity.this);
                            Uri insertUri = getContentResolver().insert(external, values);
                            OutputStream os;
                            try {
                                os = getContentResolver().openOutputStream(insertUri);

                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            }
                            // The downloaded file is decoded and re-encoded as JPEG at quality 50,
                            // not copied byte for byte; this matches the ".jpg" display name set
                            // in createImageValues.
                            Bitmap bitmap = BitmapFactory.decodeFile(resourceFile.getAbsolutePath());
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // 更新已下载完成
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            getContentResolver().update(insertUri, values, null, null);
                        } else {
                            // Before Android 10 the raw bytes are copied into dbshy, then a
                            // media-scanner broadcast asks the gallery to index the new file.
                            copyFile(resourceFile, targetFile);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(targetFile);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                        // 检查是否所有图片都下载完成
                        if (position == imageUrls.size() - 1) {
                            dismissLoadingDialog();
                            // 所有图片下载完成
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("下载成功并复制文字到剪贴板");
                                    DownloadSuccessDialog downloadSuccessDialog = new DownloadSuccessDialog(MyPictureDetailActivity.this);
                                    // Maps shareType to a dialog variant: 0 WeChat, 1 Moments, 2
                                    // QQ, 3 Qzone; any other value leaves the dialog without a
                                    // variant before it is shown.
                                    if (shareType == 0) {
                                        downloadSuccessDialog.showWeChatShare();
                                    } else if (shareType == 1) {
                                        downloadSuccessDialog.showMomentsShare();
                                    } else if (shareType == 2) {
                                        downloadSuccessDialog.showQqShare();
                                    } else if (shareType == 3) {
                                        downloadSuccessDialog.showQzoneShare();
                                    }

                                    downloadSuccessDialog.showDialog();
                                    // The text passed down the whole chain is the dynamic title,
                                    // and it is copied only after the last image succeeds.
                                    ClipboardUtils.copyText(MyPictureDetailActivity.this, text);
                                }
                            });
                        } else {
                            // 下载下一张图片
                            downloadImages(position + 1, text);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                        // A failed image is skipped and the chain goes on. If the last image
                        // fails, only the loading dialog is dismissed, so no success dialog or
                        // clipboard copy happens, even when earlier images were saved.
                        if (position == imageUrls.size() - 1) {
                            dismissLoadingDialog();
                        } else {
                            // 下载下一张图片
                            downloadImages(position + 1, text);
                        }
                    }
                });
    }

    /**
     * Builds the MediaStore row for the Android 10+ path. The same millisecond clock fills the
     * display name and the three date columns.
     */
    private ContentValues createImageValues(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        // Files land in DCIM/<package name> on Android 10+, not in the dbshy folder used by older
        // versions.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        return values;
    }

    /**
     * The dialog and helper are created on the first share and reused after that.
     */
    private void shareInfo(ShareInfoBean infoBean) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        if (shareHelper == null) {
            shareHelper = ShareFactory.createShareHelper(this);
        }
        // The four codes match the shareWx (107), shareWxCircle (108), shareQQ (105) and
        // shareQQZone (106) handlers below, which set shareType and start the download.
        ShareFactory.showShareDialog(this, shareDialog, shareHelper, infoBean, 107, 108, 105, 106);
    }

    /**
     * Streams the source into the destination through a 1 KB buffer. Errors are only printed, so
     * the caller carries on and broadcasts the scan even if the copy failed partway.
     */
    public void copyFile(File sourceFile, File destFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop through the > 0 test.
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void showDialog(int code, String message, String negativeText, String positiveText, Object tag, boolean postOnCancel, int titleVisibility) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new BaseDialog(this, code, message, negativeText, positiveText, postOnCancel);
            dialog.setTitleVisibility(titleVisibility);
            dialog.setTag(tag);
            dialog.show();
        }
    }

    /**
     * Every action except back returns early until the detail has loaded into trend.
     */
    @Override
    public void onItemClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.head_iv) {
            if (trend == null) {
                return;
            }
            Intent intent = new Intent(this, WebViewUserActivity.class);
            // Opens the publisher's business homepage in a web view, with the user id appended to
            // the URL.
            intent.putExtra("url", "http://shop.example/h5/sbpf/#/pages/businessHomepage/index?user_id=" + trend.getUser_id());
            startActivity(intent);
        } else if (id == R.id.top_tv) {
            if (trend == null) {
                return;
            }
            // Created on first use; the result comes back to postEvent under topTag.
            if (topPresenter == null) {
                topPresenter = new TopDynamicRequest(topTag, this);
            }
            topPresenter.topDynamic(trendId);
        } else if (id == R.id.downline_tv) {
            if (trend == null) {
                return;
            }
            // Asks for confirmation with code 117, the same code as the downline handler, which
            // sends the request.
            showDialog(117, getString(R.string.downline_trend), getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "", true, 0);
        } else if (id == R.id.trend_source) {
            if (trend == null) {
                return;
            }
            // Opens another instance of this activity for the source dynamic.
            Intent intent = new Intent(this, MyPictureDetailActivity.class);
            intent.putExtra("trendId", trend.getSource_dynamic_id());
            startActivity(intent);
        } else if (id == R.id.del_tv) {
            if (trend == null) {
                return;
            }
            // Confirmation uses code 118, the same code as del, with the dialog title hidden.
            showDialog(118, getString(R.string.del_trend), getString(R.string.dialog_cancel), getString(R.string.del), "", true, View.GONE);
        } else if (id == R.id.refresh_tv) {
            if (trend == null) {
                return;
            }
            if (refreshPresenter == null) {
                refreshPresenter = new RefreshTrendPresenter(refreshTag, this);
            }
            refreshPresenter.refreshTrend(trendId);
        } else if (id == R.id.download_tv) {
            if (trend == null) {
                return;
            }
            if (TextUtils.isEmpty(trend.getDynamic_img())) {
                return;
            }
            // Inserting at index 0 reverses the order: "a|b|c" gives imageUrls = [c, b, a].
            imageUrls = new ArrayList<>();
            String[] split = trend.getDynamic_img().split("\\|");
            for (int i = 0; i < split.length; i++) {
                imageUrls.add(0, split[i]);
            }
            // Android 10+ saves through MediaStore without asking for a permission. Older versions
            // wait for the result posted under code 119 to write_neicun_permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //分区存储
                downloadImages(0, trend.getDynamic_title());
            } else {
                //老版本,需要先获取权限
                PermissionRequester.request(this, 119, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (id == R.id.edit_tv) {
            if (trend == null) {
                return;
            }
            Intent intent = new Intent(this, EditTrendActivity.class);
            intent.putExtra("trend", trend);
            startActivity(intent);
        } else if (id == R.id.share_tv) {
            if (trend == null) {
                return;
            }
            if (TextUtils.isEmpty(trend.getDynamic_img())) {
                return;
            }
            selectedUris = new ArrayList<>();
            // imageUrls is filled here as well because the share handlers later call
            // downloadImages, which reads it.
            imageUrls = new ArrayList<>();
            String[] split = trend.getDynamic_img().split("\\|");
            for (int i = 0; i < split.length; i++) {
                imageUrls.add(0, split[i]);
            }
            // Android 10+ opens the share dialog straight away. Older versions ask for storage
            // first, and the result goes to code 120.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //分区存储
                String[] urls = trend.getDynamic_img().split("\\|");
                ShareInfoBean shareInfoBean = new ShareInfoBean();
                shareInfoBean.share_title = trend.getDynamic_title();
                shareInfoBean.urlArray = urls;
                shareInfo(shareInfoBean);
            } else {
                //老版本,需要先获取权限
                PermissionRequester.request(this, 120, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Handles confirmation code 118; the result arrives in postEvent under delTag.
     */
    @RxSubscribe(code = 118, observeOnThread = EventThread.MAIN)
    public void del(String msg) {
        if (delPresenter == null) {
            delPresenter = new DeleteDynamicRequest(delTag, this);
        }
        delPresenter.deleteDynamic(trendId);
    }

    /**
     * Handles confirmation code 117; the result arrives in postEvent under downlineTag.
     */
    @RxSubscribe(code = 117, observeOnThread = EventThread.MAIN)
    public void downline(String msg) {
        if (downlinePresenter == null) {
            downlinePresenter = new DownDynamicRequest(downlineTag, this);
        }
        downlinePresenter.downDynamic(trendId);
    }

    private ArrayList<Uri> selectedUris;//选中的图片

    /**
     * For the refresh tag, code "10007" opens NoNumberDialog and any other code is reported as
     * success. Any other tag is treated as a removed dynamic and closes the screen.
     */
    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        if (TextUtils.equals(tag, refreshTag)) {
            if (TextUtils.equals(code, "10007")) {
                new NoNumberDialog(this, 2).show();
            } else {
                ToastUtils.show("刷新成功");
            }
        } else {
            ToastUtils.show("该动态已被删除");
            finish();
        }
    }

    /**
     * Routes presenter results by tag. The detail branch runs again on every reload triggered by
     * code 30, which rebuilds the listeners, the grid and the transition callback.
     */
    @Override
    public void postEvent(String tag, Object data) {
        // Results that arrive while the activity is closing are dropped, so views are not touched
        // after finish.
        if (isFinishing()) {
            return;
        }

        if (TextUtils.equals(detailTag, tag)) {
            trend = (Trend) data;
            // The listeners read the trend field when they fire, not when they are set, so they
            // always use the latest loaded detail.
            nameTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (TextUtils.isEmpty(trend.getRemark_name())) {
                        CommonUtils.showCopyPopup(MyPictureDetailActivity.this, trend.getNickname(), "商家名称复制成功", v);
                    } else {
                        CommonUtils.showCopyPopup(MyPictureDetailActivity.this, trend.getRemark_name(), "商家名称复制成功", v);
                    }
                    return false;
                }
            });
            idSourceTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommonUtils.showCopyPopup(MyPictureDetailActivity.this, trend.getDynamic_title(), "文字复制成功", v);
                    return false;
                }
            });
            // The source row appears only when a source id exists and differs from this dynamic's
            // own id.
            if (TextUtils.equals(trend.getSource_dynamic_id(), trend.getId()) || TextUtils.isEmpty(trend.getSource_dynamic_id())) {
                sourceTv.setVisibility(View.GONE);
            } else {
                sourceTv.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(trend.getShare_time())) {
                    sourceTimeTv.setVisibility(View.GONE);
                } else {
                    sourceTimeTv.setVisibility(View.VISIBLE);
                    sourceTimeTv.setText(trend.getShare_time() + "分享");
                }
            }
            // Owner-only actions show when the dynamic's user id equals the signed-in user's id.
            if (TextUtils.equals(trend.getUser_id(), AMTApplication.getUserInfo().getUserId())) {
                //该动态是自己的,可以显示删除动态按钮
                downlineTv.setVisibility(View.VISIBLE);
                delTv.setVisibility(View.VISIBLE);
                refreshTv.setVisibility(View.VISIBLE);
                topTv.setVisibility(View.VISIBLE);
            } else {
                downlineTv.setVisibility(View.GONE);
                delTv.setVisibility(View.GONE);
                refreshTv.setVisibility(View.GONE);
                topTv.setVisibility(View.GONE);
            }
            // A sort value of 0 means not topped; any other value means topped.
            if (trend.getSort() == 0) {
                topped = false;
                topTv.setText("置顶");
            } else {
                topped = true;
                topTv.setText("取消置顶");
            }
            ImageLoader.getInstance().loadCircleImage(headIv, trend.getHead_img(), 0);
            if (TextUtils.isEmpty(trend.getRemark_name())) {
                nameTv.setText(trend.getNickname());
            } else {
                nameTv.setText(trend.getRemark_name());
            }
            timeTv.setText(trend.getDate());
            expandableTextView.setText(trend.getDynamic_title(), true);
            //用图片地址标记列表
            trendRv.setTag(trend.getDynamic_img());
            trendRv.setFocusableInTouchMode(false);
            trendRv.requestFocus();
            trendRv.setNestedScrollingEnabled(false);
            String[] split = trend.getDynamic_img().split("\\|");
            // "".split yields [""], whose length is 1, so the emptiness check is what hides the
            // grid for a dynamic with no images.
            if (split.length > 0 && !TextUtils.isEmpty(trend.getDynamic_img())) {
                trendRv.setVisibility(View.VISIBLE);
                // This compares the tag by reference with the string set a few lines above, so it
                // holds during this call.
                if (trendRv.getTag() == trend.getDynamic_img()) {
                    // Column count follows the picture count: 1 picture gives 1 column, 2 give 2,
                    // and 3 or more give 3.
                    if (split.length == 1) {
                        NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(this, 1);
                        trendRv.setHasFixedSize(true);
                        trendRv.setLayoutManager(gridLayoutManager);
                    } else if (split.length == 2) {
                        NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(this, 2);
                        trendRv.setHasFixedSize(true);
                        trendRv.setLayoutManager(gridLayoutManager);
                    } else {
                        NoScrollGridLayoutManager gridLayoutManager = new NoScrollGridLayoutManager(this, 3);
                        trendRv.setHasFixedSize(true);
                        trendRv.setLayoutManager(gridLayoutManager);
                    }
                    // Tapping a picture opens the viewer with a scene transition whose shared
                    // element name is that picture's URL. The exit callback below uses the same
                    // key when returning.
                    PictureGridAdapter gridAdapter = new PictureGridAdapter(this, new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, Object position) {
                            if (view.getId() == R.id.item_detail_iv) {
                                if (trend == null || TextUtils.isEmpty(trend.getDynamic_img())) {
                                    return;
                                }
                                clickedPosition = (int) position;
                                clickedView = view;
                                Intent intent = new Intent(MyPictureDetailActivity.this, TouchImageViewActivity.class);
                                intent.putExtra("images", trend.getDynamic_img());
                                intent.putExtra("trend", trend);
                                intent.putExtra("position", (int) position);
                                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(MyPictureDetailActivity.this, view, trend.getDynamic_img().split("\\|")[(int) position]).toBundle();
                                ContextCompat.startActivity(MyPictureDetailActivity.this, intent, bundle);
                            }
                        }
                    }, 2, 3, 81);
                    trendRv.setAdapter(gridAdapter);
                    gridAdapter.setPictures(Arrays.asList(split));
                }
            } else {
                trendRv.setVisibility(View.GONE);
            }
            // On return from the viewer, the shared element is remapped to the grid cell at the
            // index the viewer reported, so the animation ends on the picture last shown there
            // rather than the one first tapped.
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    if (savedBundle != null) {
                        //单图/多图只需要取出index拿到对应的view即可
                        int selectedPosition = savedBundle.getInt("index", 0);
                        sharedElements.clear();
                        names.clear();
                        // The RecyclerView is found as the grandparent of the tapped view.
                        // getChildAt indexes visible children, which matches grid positions
                        // because the grid does not scroll.
                        sharedElements.put(trend.getDynamic_img().split("\\|")[selectedPosition], ((RecyclerView) (clickedView.getParent().getParent())).getChildAt(selectedPosition));
                        //清除掉缓存的返回信息
                        savedBundle = null;
                    }
                }
            });
        } else if (TextUtils.equals(delTag, tag)) {
            // Code 30 reaches refreshList in every registered subscriber, including this activity.
            RxBus.getDefault().post(30, "");
            ToastUtils.show("删除成功");
            finish();
        } else if (TextUtils.equals(refreshTag, tag)) {
            ToastUtils.show("刷新成功");
        } else if (TextUtils.equals(downlineTag, tag)) {
            RxBus.getDefault().post(30, "");
            ToastUtils.show("下架成功");
        } else if (TextUtils.equals(topTag, tag)) {
            RxBus.getDefault().post(30, "");
            // The label and toast use the state before the toggle. For example, if topped is true,
            // the label becomes "置顶" and topped then turns false.
            if (topped) {
                topTv.setText("置顶");
                ToastUtils.show("取消置顶成功");
            } else {
                topTv.setText("取消置顶");
                ToastUtils.show("置顶成功");
            }
            topped = !topped;
        }
    }

    /**
     * Presenter toasts are dropped on this screen.
     */
    @Override
    public void showToast(String msg) {

    }

    /**
     * Presenter hints are dropped on this screen.
     */
    @Override
    public void showHint(String msg) {

    }

    /**
     * Receives the result of the download-permission settings dialog (code 123); "2" is the tag
     * that dialog was given, and it opens the app settings.
     */
    @RxSubscribe(code = 123, observeOnThread = EventThread.MAIN)
    public void storageFaile(String code) {
        if (TextUtils.equals("2", code)) {
            CommonUtils.openAppSettings(this);
        }
    }

    /**
     * Same as storageFaile, for the share-permission settings dialog (code 121).
     */
    @RxSubscribe(code = 121, observeOnThread = EventThread.MAIN)
    public void storageFaileShare(String code) {
        if (TextUtils.equals("2", code)) {
            CommonUtils.openAppSettings(this);
        }
    }

    /**
     * Saves the viewer's returned extras before the exit transition runs, so the shared element
     * callback can read the index.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        Bundle extras = data.getExtras();
        savedBundle = new Bundle(extras);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_picture_detail;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Launches the WeChat mini program page for this dynamic. It does nothing until the detail has
     * loaded, and it shows a hint instead if WeChat is not installed.
     */
    @RxSubscribe(code = 178, observeOnThread = EventThread.MAIN)
    public void openWxApp(String code) {
        if (trend == null) {
            return;
        }
        if (!AppInstallChecker.isWxInstalled(this)) {
            ToastUtils.show(getResources().getString(R.string.install_wx_hint));
            return;
        }
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req launchMiniProReq = new WXLaunchMiniProgram.Req();
        launchMiniProReq.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // The mini program page receives this dynamic's id as a query parameter.
        launchMiniProReq.path = "pages/sub/detail/index?dynamicId=" + trend.getId();
        launchMiniProReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        wxApi.sendReq(launchMiniProReq);
    }

    /**
     * Posted after a delete, downline or top succeeds; it builds a fresh presenter and reloads the
     * detail, which runs the detail branch of postEvent again.
     */
    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String msg) {
        trendPresenter = new GetDynamicDetailsRequest(detailTag, this);
        trendPresenter.getDynamicDetails(trendId);
    }


    /**
     * Registration must happen before the request so the RxBus handlers are active when results
     * and events arrive.
     */
    @Override
    public void initView() {
        RxBus.getDefault().register(this);
        Intent intent = getIntent();
        trendId = intent.getStringExtra("trendId");
        trendPresenter = new GetDynamicDetailsRequest(detailTag, this);
        trendPresenter.getDynamicDetails(trendId);
    }

    /**
     * The share handlers assume trend is loaded and imageUrls was filled by the share click that
     * opened the dialog.
     */
    @RxSubscribe(code = 105, observeOnThread = EventThread.MAIN)
    public void shareQQ(String msg) {
        shareType = 2;
        downloadImages(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 106, observeOnThread = EventThread.MAIN)
    public void shareQQZone(String msg) {
        shareType = 3;
        downloadImages(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 107, observeOnThread = EventThread.MAIN)
    public void shareWx(String msg) {
        shareType = 0;
        downloadImages(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 108, observeOnThread = EventThread.MAIN)
    public void shareWxCircle(String msg) {
        shareType = 1;
        downloadImages(0, trend.getDynamic_title());
    }

    /**
     * A message of "1" starts the download; anything else offers the settings dialog under code
     * 121.
     */
    @RxSubscribe(code = 122, observeOnThread = EventThread.MAIN)
    public void write_neicun_permissionShare(String msg) {
        if ("1".equals(msg)) {
            downloadImages(0, trend.getDynamic_title());
        } else {
            showDialog(121, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * Permission result for the download button (code 119). A message of "1" starts the download;
     * anything else offers settings under code 123.
     */
    @RxSubscribe(code = 119, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String msg) {
        if ("1".equals(msg)) {
            downloadImages(0, trend.getDynamic_title());
        } else {
            showDialog(123, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * Permission result for the share button (code 120). A message of "1" opens the share dialog;
     * anything else offers settings under code 121.
     */
    @RxSubscribe(code = 120, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission_wx(String msg) {
        if ("1".equals(msg)) {
            String[] urls = trend.getDynamic_img().split("\\|");
            ShareInfoBean shareInfoBean = new ShareInfoBean();
            shareInfoBean.share_title = trend.getDynamic_title();
            shareInfoBean.urlArray = urls;
            shareInfo(shareInfoBean);
        } else {
            showDialog(121, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * Every listed view sends its clicks to onItemClick.
     */
    @Override
    public void initListener() {
        ClickUtils.setOnClick(sourceTv, this);
        ClickUtils.setOnClick(refreshTv, this);
        ClickUtils.setOnClick(delTv, this);
        ClickUtils.setOnClick(topTv, this);
        ClickUtils.setOnClick(contactTv, this);
        ClickUtils.setOnClick(shareTv, this);
        ClickUtils.setOnClick(downloadTv, this);
        ClickUtils.setOnClick(downlineTv, this);
        ClickUtils.setOnClick(editTv, this);
        ClickUtils.setOnClick(headIv, this);
        ClickUtils.setOnClick(nameTv, this);
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    /**
     * Looks up the views used by the other methods and styles the share button; postEvent writes
     * into these views, so they must be found before any result arrives.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        headIv = findViewById(R.id.head_iv);
        nameTv = findViewById(R.id.name_tv);
        timeTv = findViewById(R.id.time_tv);
        expandableTextView = findViewById(R.id.expandable_text);
        idSourceTv = findViewById(R.id.id_source_textview);
        contactTv = findViewById(R.id.contact_tv);
        downloadTv = findViewById(R.id.download_tv);
        downlineTv = findViewById(R.id.downline_tv);
        editTv = findViewById(R.id.edit_tv);
        shareTv = findViewById(R.id.share_tv);
        trendRv = findViewById(R.id.trend_rv);
        sourceTv = findViewById(R.id.trend_source);
        sourceTimeTv = findViewById(R.id.trend_source_time);
        refreshTv = findViewById(R.id.refresh_tv);
        topTv = findViewById(R.id.top_tv);
        delTv = findViewById(R.id.del_tv);
        ShapeUtil.setShapeBackground(shareTv, 1.0F, R.color.color_f44c4c, 5, 0);
        titleBar.setTitleTv("动态详情");
    }

}
