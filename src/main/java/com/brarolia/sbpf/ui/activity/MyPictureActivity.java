/*
 * Lists the signed-in user's own picture posts ten at a time, with pull-to-refresh, load-more,
 * text search and search by a chosen photo, plus per-item actions for viewing, editing, pinning,
 * re-posting, deleting, downloading and sharing. The request helpers report back through postEvent
 * on success and showConfirmDialog(tag, code, msg) on failure, and the tag tells the caller apart.
 * Permission results, dialog buttons, photo picks and share-target choices arrive as RxBus events
 * on the main thread, matched by the integer code on each @RxSubscribe method. The item last acted
 * on is kept in the trend field and reused by those later callbacks. Images are downloaded one by
 * one in a chain on background threads and written to shared storage.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.models.Image;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.ShareInfoBean;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.listener.ShareView;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ClipboardUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.PermissionRequester;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ShareFactory;
import com.brarolia.sbpf.image.ShareHelper;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.DeleteDynamicRequest;
import com.brarolia.sbpf.presenter.GetUserTrendListRequest;
import com.brarolia.sbpf.presenter.RefreshTrendPresenter;
import com.brarolia.sbpf.presenter.TopDynamicRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.PublicTitle;
import com.brarolia.sbpf.ui.widget.refresh.header.RefreshFooterView;
import com.brarolia.sbpf.ui.widget.refresh.header.RefreshHeaderView;
import com.brarolia.sbpf.adapter.MyTrendAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.DownloadSuccessDialog;
import com.brarolia.sbpf.dialog.NoNumberDialog;
import com.brarolia.sbpf.dialog.ShareDialog;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.uitl.TUtils;

/**
 * Item clicks from the adapter and from the views wired in initListener all arrive in onItemClick,
 * which tells them apart by view id.
 */
public class MyPictureActivity extends CommonActivity implements ShareView, OnRefreshListener {
    PublicTitle titleBar;
    SmartRefreshLayout refreshLayout;
    RecyclerView trendRv;
    TextView emptyView;
    NestedScrollView emptyScrollView;
    /**
     * Holds the rows on screen; postEvent swaps it for a fresh first page or appends a later page
     * to it.
     */
    List<Trend> trends = new ArrayList<>();
    /**
     * One-based page number shared by text, list and photo search requests; it is moved forward
     * before a load-more request and moved back when that page fails or comes back empty.
     */
    int page = 1;
    MyTrendAdapter adapter;
    /**
     * Saved by each request so that postEvent and the failure callback know whether the reply is a
     * further page to append or a first page that replaces the list.
     */
    boolean loadMore = false;
    /**
     * When true, the request repeats the current page without resetting it, and the reply replaces
     * the list rather than being appended.
     */
    boolean keepPage = false;
    GetUserTrendListRequest trendRequest;
    /**
     * Tag given to the list request; both callbacks compare against it to pick out list replies.
     */
    String userTrendTag = "UserTrendListPresenter";

    LinearLayout searchLayout;
    EditText searchEdit;//请输入要搜索的相册
    ImageView searchClearIv;//清空文字按钮
    ImageView searchPicIv;//拍照搜索
    private ImageView searchHintIv;//提示动画图片
    ImageView pictureIv;
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;

    private UserInfo userInfo;
    /**
     * Set by the keyboard search action and cleared by the clear button; while true, every list
     * request also sends the typed text as the content filter.
     */
    boolean searching = false;//是否文字搜索

    /**
     * Chooses between photo search and adding a new post, both for the photo pick handled in
     * photoSelect and for the load-more path.
     */
    boolean fromSearch = false;//重新选择的图片来自搜索

    /**
     * Set only inside camera_permission after a grant, so later taps open the picker at once, for
     * the life of this activity instance only.
     */
    boolean cameraGranted = false;

    /**
     * Extras returned by the image viewer on re-entry; the exit shared-element callback reads its
     * "index" entry and then sets it back to null.
     */
    private Bundle reenterBundle;
    /**
     * Position of the thumbnail that started the shared-element transition, paired with
     * clickedView so the return animation can target the same row.
     */
    private int clickedPosition;
    private View clickedView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_picture;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    RefreshTrendPresenter refreshPresenter;
    DeleteDynamicRequest delPresenter;
    TopDynamicRequest topPresenter;
    String refreshTag = "RefreshTrendPresenter";
    String delTag = "DelTrendPresenter";
    String topTag = "TopTrendPresenter";

    private BaseDialog dialog;

    //置顶状态
    boolean topped = false;
    /**
     * Item of the last download, share, pin, edit, delete or re-post tap; the later RxBus
     * callbacks for the confirm dialog, permissions and share choice all read it.
     */
    private Trend trend;

    @Override
    public void initView() {
        // The request reports back to this activity, and its replies carry userTrendTag.
        trendRequest = new GetUserTrendListRequest(userTrendTag, this);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);//刷新控件颜色
        refreshLayout.setRefreshFooter(new RefreshFooterView(this));
        // Load-more follows whichever search is active: if the picker was opened for a photo
        // search, the next page is fetched with the same image content, and otherwise with the
        // plain or text-filtered list.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (fromSearch){
                    requestSearch(true, false);
                } else {
                    requestTrends(true, false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        adapter = new MyTrendAdapter(this, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        trendRv.setHasFixedSize(false);
        trendRv.setLayoutManager(manager);
        trendRv.setAdapter(adapter);

        // First page is loaded as soon as the views are set up.
        requestTrends(false, false);

        // Keeps the soft keyboard closed when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private String imageContent;
    /**
     * Builds the paged list request. Example: on page 2, load-more gives page 3; a refresh gives
     * page 1; keepPage alone sends page 2 again. The limit of 10 must stay equal to the page-size
     * check in postEvent.
     */
    private void requestTrends(boolean loadMore, boolean keepPage ){
        this.loadMore = loadMore;
        this.keepPage = keepPage;
        if (loadMore){
            page ++;
        } else if(!keepPage){
            page = 1;
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("limit", 10 + "");
        map.put("user_id", AMTApplication.getUserInfo().getUserId());
        // Adds the trimmed search text only while a text search is active, so the same request
        // serves both the full list and the search results.
        if (searching){
            map.put("content", searchEdit.getText().toString().trim());
        }
        trendRequest.getUserTrendList(map);
    }

    /**
     * Same paging rules as requestTrends, but the content is always imageContent, the Base64 text
     * of the picked photo that photoSelect set before calling this.
     */
    private void requestSearch(boolean loadMore, boolean keepPage ){
        this.loadMore = loadMore;
        this.keepPage = keepPage;
        if (loadMore){
            page ++;
        } else if(!keepPage){
            page = 1;
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("limit", 10 + "");
        map.put("user_id", AMTApplication.getUserInfo().getUserId());
        map.put("content", imageContent);
        trendRequest.getUserTrendList(map);
    }

    /**
     * Shows the list and hides the empty-state view; the loadMore flag is passed through as the
     * adapter's showLoading argument.
     */
    private void showTrends(List<Trend> trends, boolean showLoading, boolean leadingEnabled, boolean hasMore, boolean loading) {
        trendRv.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        adapter.setData(trends, showLoading, leadingEnabled, hasMore, loading);
    }

    /**
     * The dialog and helper are created lazily and then reused. The four codes handed to
     * ShareFactory are the ones shareWx, shareWxCircle, shareQQ and shareQQZone subscribe to, so
     * each share choice comes back as one of those events.
     */
    private void shareWithBean(ShareInfoBean bean){
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        if (shareHelper == null){
            shareHelper = ShareFactory.createShareHelper(this);
        }
        //分享回调的rxBus事件码
        ShareFactory.showShareDialog(this, shareDialog, shareHelper, bean, 53, 54, 62, 63);
    }


    @Override
    public void initListener() {
        // Only the keyboard's search action starts a text search, and it always fetches from page
        // 1. Returning false lets the input method carry on with its own handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    //搜索
                    searching = true;
                    requestTrends(false, false);
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With text present, the photo-search icons and the looping hint animation are
                // hidden and the clear button shows. Once the field is emptied again, the icons
                // return and the hint loop restarts from its scale step.
                if (s.length()>0){
                    //隐藏提示和清除动画
                    searchPicIv.setVisibility(View.GONE);
                    searchHintIv.setVisibility(View.GONE);
                    searchHintIv.setAnimation(null);
                    searchClearIv.setVisibility(View.VISIBLE);
                } else {
                    //显示提示和清除动画
                    searchPicIv.setVisibility(View.VISIBLE);
                    searchHintIv.setVisibility(View.VISIBLE);
                    searchHintIv.startAnimation(scaleAnimation);
                    searchClearIv.setVisibility(View.GONE);
                }
            }
        });
        // The clear, photo-search, back, add-picture and hint views all route their clicks to
        // onItemClick.
        ClickUtils.setOnClick(searchClearIv, this);
        ClickUtils.setOnClick(searchPicIv, this);
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(pictureIv, this);
        ClickUtils.setOnClick(searchHintIv, this);
    }

    /**
     * Both branches use the same image and differ only in text, chosen by whether a text search is
     * active. The list is made INVISIBLE rather than GONE, and tapping the empty view triggers a
     * refresh.
     */
    public void showEmptyView(String tag) {
        if(searching){
            emptyView.setText(R.string.no_search);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        } else {
            emptyView.setText(R.string.no_trend);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        }
        trendRv.setVisibility(View.INVISIBLE);
        emptyScrollView.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
    }

    /**
     * A new dialog is built only when none is showing, so quick repeat taps don't stack dialogs.
     * The code and tag pair with a subscriber: for example, code 124 with tag "2" matches
     * cameraFaile, which opens the app settings only for "2".
     */
    public void showConfirmDialog(int code, String msg, String left, String right, Object data, boolean postOnCancel) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new BaseDialog(MyPictureActivity.this, code, msg,
                    left, right, postOnCancel);
            dialog.setTag(data);
            dialog.show();
        }
    }

    @Override
    public void showHint(String msg) {
    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * Failure callback for all four requests, ignored once the activity is finishing.
     */
    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        if (!isFinishing()){
            if (TextUtils.equals(tag, userTrendTag)) {
                // When a first page fails, the empty view is shown. When a load-more fails, the
                // page is moved back (for example 3 to 2) so the next load-more asks for the same
                // page again.
                if (!loadMore) {
                    refreshLayout.finishRefresh(false);
                    showEmptyView(tag);
                } else {
                    page--;
                    refreshLayout.finishLoadMore(false);
                    showToastText(msg);
                }
            }
            else if (TextUtils.equals(tag, refreshTag)) {
                // The re-post request has its own reply: the code "10007" opens NoNumberDialog,
                // and any other code still shows the same toast text that postEvent shows on
                // success.
                if (TextUtils.equals(code, "10007")) {
                    NoNumberDialog noNumberDialog = new NoNumberDialog(MyPictureActivity.this,2);
                    noNumberDialog.show();
                } else {
                    ToastUtils.show("刷新成功");
                }
            } else {
                showToastText(msg);
            }
        }
    }


    /**
     * Dispatches every click by view id. For adapter rows, obj is the Trend, except for the
     * thumbnail, where it is the row position as an int.
     */
    @Override
    public void onItemClick(View view, Object obj) {
        int id = view.getId();
        // Retry from the empty view goes through onRefresh, which also ends any photo-search mode.
        if (id == R.id.public_empty_view) {//重新请求
            onRefresh(refreshLayout);
        } else if (id == R.id.picture_iv){
            //选择相册图片
            fromSearch = false;
            // After a grant in this instance, the picker opens with up to 9 images for a new post,
            // and its pick comes back on code 115 to photoSelect.
            if (cameraGranted){
                Intent intent = new Intent(MyPictureActivity.this, PhotoActivity.class);
                intent.putExtra("num",9);
                intent.putExtra("isSearch",false);
                intent.putExtra("rxBusCode", 115);
                startActivity(intent);
            } else {
                // From Android 10, the image-read permission (READ_MEDIA_IMAGES from Android 13,
                // before that READ_EXTERNAL_STORAGE) is asked for together with the camera under
                // code 126. Before Android 10, only write storage is asked for under 116, and
                // storage_permission then asks for the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PermissionRequester.request(this, 126, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                } else {
                    PermissionRequester.request(this, 116, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        } else if (id == R.id.trend_rl|| id == R.id.title_tv){
            //跳转相册详情
            Trend trend = (Trend) obj;
            // Only the post id is passed; the detail screen is given nothing else.
            Intent intent = new Intent(MyPictureActivity.this, MyPictureDetailActivity.class);
            intent.putExtra("trendId", trend.getId());
            startActivity(intent);
        }  else if (id == R.id.search_clear){
            //清除文字，刷新页面
            searchEdit.setText("");
            // Text search ends here, and the refresh then reloads the unfiltered first page.
            searching = false;
            onRefresh(refreshLayout);
        } else if (id == R.id.search_pic_iv || id == R.id.search_pic_hint_iv) {
            //搜索相册
            fromSearch = true;
            // Photo search limits the picker to one image and sets isSearch; otherwise it follows
            // the same permission steps as the add-picture branch.
            if (cameraGranted){
                Intent intent = new Intent(MyPictureActivity.this, PhotoActivity.class);
                intent.putExtra("rxBusCode", 115);
                intent.putExtra("num", 1);
                intent.putExtra("isSearch",true);
                startActivity(intent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PermissionRequester.request(this, 126, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                } else {
                    PermissionRequester.request(this, 116, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        } else if (id == R.id.public_title_left) {
            finish();
        }  else if (id == R.id.public_title_right) {
            // Does nothing beyond this null check.
            if (userInfo == null) {
                return;
            }
        } else if (id == R.id.download_tv){
            // The image field holds URLs split on "|". Inserting each at index 0 reverses them, so
            // "a|b|c" gives [c, b, a], and downloads run from the last URL back to the first.
            trend = (Trend) obj;
            if (TextUtils.isEmpty(trend.getDynamic_img())) return;
            imageUrls = new ArrayList<>();
            String[] imgs = trend.getDynamic_img().split("\\|");
            for (int i = 0; i < imgs.length; i++) {
                imageUrls.add(0, imgs[i]);
            }
            // From Android 10, saving goes through MediaStore and needs no storage permission.
            // Older versions ask first, and write_neicun_permission on code 128 starts the
            // download when access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                downloadImages(0, trend.getDynamic_title());
            } else {
                PermissionRequester.request(this, 128, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (id == R.id.top_tv) {
            trend = (Trend) obj;
            // Records the pin state before the toggle request (a nonzero sort means already
            // pinned), so the success toast in postEvent can say whether the pin was set or
            // removed.
            topped = trend.getSort()!=0;
            if (topPresenter == null) {
                topPresenter = new TopDynamicRequest(topTag, this);
            }
            topPresenter.topDynamic(trend.getId());
        } else if (id == R.id.edit_tv) {
            trend = (Trend) obj;
            Intent intent = new Intent(MyPictureActivity.this, EditTrendActivity.class);
            intent.putExtra("trend", trend);
            startActivity(intent);
        } else if (id == R.id.share_tv) {
            trend = (Trend) obj;
            // Posts without images are skipped. Like the download branch, this builds imageUrls in
            // reverse order, and these are the URLs that downloadImages later saves once a share
            // target is picked.
            if (TextUtils.isEmpty(trend.getDynamic_img())) return;
            selectedUris = new ArrayList<>();
            imageUrls = new ArrayList<>();
            String[] imgs = trend.getDynamic_img().split("\\|");
            for (int i = 0; i < imgs.length; i++) {
                imageUrls.add(0, imgs[i]);
            }
            // From Android 10, the share dialog opens at once. Older versions first ask for
            // storage under code 52, and write_neicun_permission_wx opens the same dialog once
            // access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String[] split = trend.getDynamic_img().split("\\|");
                ShareInfoBean bean = new ShareInfoBean();
                bean.share_title = trend.getDynamic_title();
                bean.urlArray = split;
                shareWithBean(bean);
            } else {
                PermissionRequester.request(this, 52, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (id == R.id.head_iv){
            // Row position and view are kept so the exit shared-element callback can map the
            // return transition back onto this thumbnail.
            clickedPosition = (int) obj;
            clickedView = view;
            Intent intent = new Intent(MyPictureActivity.this, TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(clickedPosition).getDynamic_img());
            intent.putExtra("position", 0);
            intent.putExtra("trend", trends.get(clickedPosition));
            // The shared-element transition name is the post's first image URL, and the viewer is
            // told to start at position 0.
            ContextCompat.startActivity(this,intent,ActivityOptionsCompat.makeSceneTransitionAnimation(this,view, trends.get(clickedPosition).getDynamic_img().split("\\|")[0] ).toBundle());
        } else if (id == R.id.del_tv) {
            trend = (Trend) obj;
            // The dialog's code 127 is the one del subscribes to; the item to delete is kept in
            // the trend field, not in the empty tag.
            showConfirmDialog(127, getString(R.string.del_trend), getString(R.string.dialog_cancel),
                    getString(R.string.del), "", true);
        } else if (id == R.id.refresh_tv) {
            trend = (Trend) obj;
            // Created lazily and then reused; the result comes back with refreshTag.
            if(refreshPresenter == null){
                refreshPresenter = new RefreshTrendPresenter(refreshTag, this);
            }
            refreshPresenter.refreshTrend(trend.getId());
        }
    }

    /**
     * Code 30 is posted by postEvent after a delete or pin toggle, and it reloads the first page.
     */
    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String msg) {
        onRefresh(refreshLayout);
    }

    /**
     * Runs for the delete confirmation (dialog code 127) and deletes the post kept in trend by the
     * last delete tap.
     */
    @RxSubscribe(code = 127, observeOnThread = EventThread.MAIN)
    public void del(String msg){
        if (delPresenter == null) {
            delPresenter = new DeleteDynamicRequest(delTag, this);
        }
        delPresenter.deleteDynamic(trend.getId());
    }

    /**
     * Receives the images picked in PhotoActivity (code 115) and compresses them under a loading
     * dialog. The limit is 200 * 1024 = 204800 bytes, and the pixel cap is the longer screen side
     * (for example 2340 on a 1080 x 2340 screen).
     */
    @RxSubscribe(code = 115, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> list){
        showLoadingDialog(R.string.loading_hint, true);
        if (fromSearch) {//搜索
            // Photo search: only the first image is used. Its compressed file, or the original
            // when no compressed path was set, is turned into Base64 text, and the search then
            // starts from page 1.
            ArrayList<TImage> imgList = TUtils.getTImagesWithImages(list, TImage.FromType.OTHER);
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenheight = ScreenUtils.getScreenHeight();
            CompressConfig config = new CompressConfig.Builder()
                    .setMaxSize(200 * 1024)//最大尺寸
                    .setMaxPixel(screenWidth<screenheight ? screenheight : screenWidth)//最大
                    .enableReserveRaw(true)
                    .create();
            CompressImageImpl.of(this,
                    config, imgList, new CompressImage.CompressListener() {
                        @Override
                        public void onCompressSuccess(ArrayList<TImage> images) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(imgList.get(0).getCompressPath())) {
                                imageContent = CommonUtils.readFileBase64(imgList.get(0).getCompressPath());
                            } else {
                                imageContent = CommonUtils.readFileBase64(imgList.get(0).getOriginalPath());
                            }
                            requestSearch(false, false);
                        }

                        @Override
                        public void onCompressFailed(ArrayList<TImage> images, String msg) {
                            dismissLoadingDialog();
                            ToastUtils.show("图片有误，请重新选择");
                        }
                    }).compress();
        } else {//新增相册

            // Removes one trailing image when more than nine arrive, so ten become nine; the rest
            // are compressed and handed to ReleaseActivity.
            int size = list.size();
            if (size > 9) {
                list.remove(size - 1);
            }
            ArrayList<TImage> imgList = TUtils.getTImagesWithImages(list, TImage.FromType.OTHER);
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenheight = ScreenUtils.getScreenHeight();
            CompressConfig config = new CompressConfig.Builder()
                    .setMaxSize(200 * 1024)//最大尺寸
                    .setMaxPixel(screenWidth<screenheight ? screenheight : screenWidth)//最大
                    .enableReserveRaw(true)
                    .create();
            CompressImageImpl.of(this,
                    config, imgList, new CompressImage.CompressListener() {
                        @Override
                        public void onCompressSuccess(ArrayList<TImage> images) {
                            dismissLoadingDialog();
                            // The TImage list itself is passed in the intent, not the listener's
                            // images argument.
                            Intent intent = new Intent(MyPictureActivity.this, ReleaseActivity.class);
                            intent.putExtra("list", imgList);
                            startActivity(intent);
                        }

                        @Override
                        public void onCompressFailed(ArrayList<TImage> images, String msg) {
                            dismissLoadingDialog();
                            ToastUtils.show("图片有误，请重新选择");
                        }
                    }).compress();
        }
    }


    @RxSubscribe(code = 40, observeOnThread = EventThread.MAIN)
    public void write_neicun_permissionShare(String msg){
        // "1" means storage was granted and starts the download chain; any other value offers the
        // settings dialog, whose code 41 leads to storageFaileShare.
        if ("1".equals(msg)) {
            downloadImages(0, trend.getDynamic_title());
        } else {
            showConfirmDialog(41, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }
    }

    @RxSubscribe(code = 128, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String msg){
        // Same as above for the download button's request (code 128); a refusal opens the dialog
        // with code 129, handled by storageFaile.
        if ("1".equals(msg)) {
            downloadImages(0, trend.getDynamic_title());
        } else {
            showConfirmDialog(129, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }
    }

    List<String> imageUrls;
    /**
     * Saves imageUrls.get(index) and then calls itself with index + 1, until the last index shows
     * the success dialog and copies text to the clipboard. A failed image is skipped, not retried.
     * Example: three URLs give calls 0, 1 and 2, and only call 2 ends the chain.
     */
    private void downloadImages(int index, String text) {
        // The loading dialog is shown again on every step of the chain; it is dismissed only on
        // the last index.
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                // Glide's downloadOnly(...).get() blocks until the file is cached, so this runs on
                // the io scheduler. A failure is passed to the error consumer so the chain still
                // moves on.
                try {
                    File file = Glide.with(MyPictureActivity.this)
                            .load(imageUrls.get(index))
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    emitter.onNext(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<File>() {
                    // Runs on a new thread: it writes the downloaded file to shared storage, then
                    // either ends the chain or starts the next index.
                    @Override
                    public void accept(File file) {
                        // Used only before Android 10: the file is copied to the dbshy folder of
                        // external storage under a name made of the current milliseconds plus
                        // ".png".
                        File sdcard = Environment.getExternalStorageDirectory();

                        File downloadDir = new File(sdcard, "dbshy");
                        if (!downloadDir.exists()) {
                            downloadDir.mkdirs();
                        }
                        String name = System.currentTimeMillis() + ".png";

                        File destFile = new File(downloadDir, name);


                        // From Android 10, a pending MediaStore row is inserted, the file is
                        // decoded and written to it as JPEG at quality 50, and the pending flag is
                        // then cleared so the gallery can see the image.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri external = null;
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else {
                                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                            }
                            // Uses the external images collection when external storage is
                            // mounted, and the internal one otherwise.
                            ContentValues insertValues = createImageValues(MyPictureActivity.this);
                            Uri insertUri = getContentResolver().insert(external, insertValues);

                            OutputStream outputStream = null;
                            try {
                                outputStream = getContentResolver().openOutputStream(insertUri);
                            } catch (FileNotFoundException e) {
                                throw new RuntimeException(e);
                            }

                            // 构造Bitmap
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // 保存文件到目标Uri
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                            // The stream must be closed before IS_PENDING is set to 0, so the
                            // image is published only after all its bytes are written.
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            insertValues.clear();
                            insertValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                            getContentResolver().update(insertUri, insertValues, null, null);
                        } else {
                            // Before Android 10, the file is copied byte for byte, and a
                            // media-scanner broadcast makes it show in the gallery.
                            copyFile(file, destFile);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
                        }
                        // Index size - 1 is the last URL. Toasts and dialogs need the UI thread,
                        // so they are posted with runOnUiThread.
                        if (index == imageUrls.size() - 1) {
                            dismissLoadingDialog();
                            //提示和对话框在主线程弹出
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The success dialog's prompt comes from shareType. The
                                    // download button does not reset it, so it keeps whatever
                                    // value the last share choice set, and 0 when none has been
                                    // made.
                                    ToastUtils.show("下载成功并复制文字到剪贴板");
                                    DownloadSuccessDialog dialog = new DownloadSuccessDialog(MyPictureActivity.this);
                                    if (shareType == 0) {
                                        dialog.showWeChatShare();
                                    } else if (shareType == 1) {
                                        dialog.showMomentsShare();
                                    } else if (shareType == 2) {
                                        dialog.showQqShare();
                                    } else if (shareType == 3) {
                                        dialog.showQzoneShare();
                                    }
                                    dialog.showDialog();
                                    ClipboardUtils.copyText(MyPictureActivity.this, text);
                                }
                            });
                        } else {
                            // Not the last URL yet, so the next one is fetched in a fresh
                            // Observable.
                            downloadImages(index + 1, text);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed image still moves the chain on, so one bad URL doesn't stop the
                        // rest; if it was the last one, the loading dialog is closed without the
                        // success prompt.
                        if (index == imageUrls.size() - 1) {
                            dismissLoadingDialog();
                        } else {
                            downloadImages(index + 1, text);
                        }
                    }
                });
    }

    //创建保存图片到相册用的ContentValues,android10以后使用
    private ContentValues createImageValues(Context context) {
        // Builds a MediaStore row under DCIM/<package name>, named with the current milliseconds
        // plus ".jpg". IS_PENDING = 1 hides the row until downloadImages clears it once the write
        // is done.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis()+".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        return values;
    }

    //文件复制
    public void copyFile(File src, File tar) {

        // Copies with a 1 KB buffer until read returns -1. Errors are printed and swallowed, so
        // the caller can't tell a partial copy from a full one.
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(tar);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so they are released even when the copy fails
            // part way.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        //注册rxBus
        RxBus.getDefault().register(this);

        // Binds the views by id; initView uses refreshLayout and trendRv, so these lookups must
        // have run before it.
        refreshLayout = findViewById(R.id.myswiperefresh);
        trendRv = findViewById(R.id.trend_rv);
        emptyScrollView = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);

        searchLayout = findViewById(R.id.search_ll);
        searchEdit = findViewById(R.id.search_et);
        searchClearIv = findViewById(R.id.search_clear);
        searchHintIv = findViewById(R.id.search_pic_hint_iv);
        searchPicIv = findViewById(R.id.search_pic_iv);
        pictureIv = findViewById(R.id.picture_iv);

        //设置颜色和圆角
        ShapeUtil.setShapeBackground(searchLayout, 0, 0, 4, R.color.color_f4f4f8);

        //设置标题
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("我的相册");
        // Same call as the one just above but with another color; both run one after the other on
        // searchLayout.
        ShapeUtil.setShapeBackground(searchLayout, 0, 0, 4, R.color.color_f5f5f5);


        //动画s
        scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
        // The two animations chain into an endless loop: a 2 s scale-in from 0 to 1, pivoting on
        // the bottom-right corner, then a 4 s alpha from 1 to 1, which changes nothing and so acts
        // as a pause before the scale runs again.
        scaleAnimation.setDuration(2000);
        alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(4000);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchHintIv.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Closes the loop by starting the scale animation again each time the pause ends.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchHintIv.startAnimation(scaleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //开始提示动画
        searchHintIv.startAnimation(scaleAnimation);

    }

    /**
     * Settings-dialog reply for the camera refusal (dialog code 124); only "2", the tag given to
     * that dialog, opens the app settings.
     */
    @RxSubscribe(code = 124, observeOnThread = EventThread.MAIN)
    public void cameraFaile(String msg){
        if (TextUtils.equals("2", msg)){
            CommonUtils.openAppSettings(this);
        }
    }

    /**
     * Reply to the pre-Android 10 storage request (116). On a grant it goes on to ask for the
     * camera under 126; on a refusal it offers settings under code 125.
     */
    @RxSubscribe(code = 116, observeOnThread = EventThread.MAIN)
    public void storage_permission(String msg){
        if ("1".equals(msg)) {
            PermissionRequester.request(this, 126, Manifest.permission.CAMERA);
        } else {
            showConfirmDialog(125, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * Final permission step for both picker buttons. It sets cameraGranted and opens the picker
     * with one image in search mode when fromSearch is set, and up to nine otherwise, always
     * returning the pick on code 115.
     */
    @RxSubscribe(code = 126, observeOnThread = EventThread.MAIN)
    public void camera_permission(String msg){
        if ("1".equals(msg)) {
            cameraGranted = true;
            Intent intent = new Intent(MyPictureActivity.this, PhotoActivity.class);
            if (fromSearch){
                intent.putExtra("num", 1);
                intent.putExtra("isSearch",true);
            } else {
                intent.putExtra("num", 9);
            }
            intent.putExtra("rxBusCode", 115);
            startActivity(intent);
        } else {
            showConfirmDialog(124, "相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * Reply from the storage-refused dialog (code 125); opens app settings for "2".
     */
    @RxSubscribe(code = 125, observeOnThread = EventThread.MAIN)
    public void writeFaile(String msg){
        if (TextUtils.equals("2", msg)){
            CommonUtils.openAppSettings(this);
        }
    }

    @RxSubscribe(code = 129, observeOnThread = EventThread.MAIN)
    public void storageFaile(String msg){
        if (TextUtils.equals("2", msg)){
            CommonUtils.openAppSettings(this);
        }
    }

    @RxSubscribe(code = 41, observeOnThread = EventThread.MAIN)
    public void storageFaileShare(String msg){
        if (TextUtils.equals("2", msg)){
            CommonUtils.openAppSettings(this);
        }
    }

    private ShareDialog shareDialog;
    private ShareHelper shareHelper;
    /**
     * The four share-target handlers, codes 53, 54, 62 and 63, set shareType to 0 through 3, which
     * picks the prompt the download success dialog shows, and then save every image of the current
     * post.
     */
    @RxSubscribe(code = 53, observeOnThread = EventThread.MAIN)
    public void shareWx(String msg){
        shareType = 0;
        downloadImages(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 54, observeOnThread = EventThread.MAIN)
    public void shareWxCircle(String msg){
        shareType = 1;
        downloadImages(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 62, observeOnThread = EventThread.MAIN)
    public void shareQQ(String msg){
        shareType = 2;
        downloadImages(0, trend.getDynamic_title());
    }

    @RxSubscribe(code = 63, observeOnThread = EventThread.MAIN)
    public void shareQQZone(String msg){
        shareType = 3;
        downloadImages(0, trend.getDynamic_title());
    }
    /**
     * Read by the success dialog at the end of downloadImages; it keeps its last value between
     * shares and downloads.
     */
    int shareType = 0;
    private ArrayList<Uri> selectedUris;

    /**
     * Storage reply for sharing before Android 10 (code 52). On "1" it opens the share dialog with
     * the post's title and all its image URLs in their stored order.
     */
    @RxSubscribe(code = 52, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission_wx(String msg) {
        if ("1".equals(msg)) {
            String[] split = trend.getDynamic_img().split("\\|");
            ShareInfoBean bean = new ShareInfoBean();
            bean.share_title = trend.getDynamic_title();
            bean.urlArray = split;
            shareWithBean(bean);
        } else {
            showConfirmDialog(41, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }
    }

    @Override
    public void onPairChanged(int dx, int dy) {

    }

    /**
     * Pull-to-refresh and the other reload paths all land here. This ends photo search but leaves
     * searching as it is, so an active text filter is still applied to the reloaded page 1.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        fromSearch = false;
        requestTrends(false, false);
    }

    /**
     * Success callback for all four requests, ignored once the activity is finishing.
     */
    @Override
    public void postEvent(String tag, Object obj) {

        if (!isFinishing()){
            if (TextUtils.equals(tag, userTrendTag)) {
                List<Trend> pageTrends = (List<Trend>) obj;
                // An empty or null first page shows the empty view and stops here. An empty
                // load-more moves the page back so the page counter isn't moved forward past the
                // end.
                if (pageTrends == null || pageTrends.isEmpty()) {
                    if (!loadMore) {
                        refreshLayout.finishRefresh(true);
                        showEmptyView(tag);
                        return;
                    } else {
                        page--;
                    }
                }
                // Tells the footer there is no more data only on a load-more that returned fewer
                // than 10 rows. Example: a third page of 7 rows gives true, while a first page of
                // 7 gives false.
                noMoreData = pageTrends!=null && pageTrends.size()< 10 && loadMore;
                // A first page or a repeated page replaces the list object outright; a further
                // page is appended and ends the load-more animation.
                if (!loadMore || keepPage) {
                    refreshLayout.finishRefresh(true);
                    trends = pageTrends;
                } else {
                    refreshLayout.finishLoadMore(0, true, noMoreData);
                    trends.addAll(pageTrends);
                }
                // Registered again on every list reply. When returning from the image viewer, it
                // maps the image index the viewer reports to the thumbnail that was tapped, so the
                // return transition lands on the right view.
                ActivityCompat.setExitSharedElementCallback(MyPictureActivity.this, new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        // With no re-entry extras or no tapped view, names is left untouched and
                        // the default mapping applies.
                        if (reenterBundle!=null && clickedView != null) {
                            // 这里最重要的是获取正确的index

                            int index = reenterBundle.getInt("index", 0);

                            //通过revert map指定的view和transitionName

                            sharedElements.clear();
                            names.clear();

                            // Maps the view only while it is still attached two levels up, meaning
                            // it is still in the list. The bundle is cleared after use so later
                            // exits fall back to the default mapping.
                            if (clickedView.getParent() != null && clickedView.getParent().getParent() != null) {

                                // The key is the URL at the reported index, matching the first-URL
                                // transition name given when the viewer was opened, which fits
                                // index 0.
                                sharedElements.put(trends.get(clickedPosition).getDynamic_img().split("\\|")[index], clickedView);
                                //用完交给系统
                                reenterBundle = null;
                            }
                        }
                    }
                });
                // The rows shown are always the whole current list, not only the new page.
                showTrends(trends, loadMore, false, false, false);
            } else if (TextUtils.equals(delTag, tag)) {
                // Posting code 30 makes refreshList reload page 1, so the deleted or re-pinned
                // post shows in its new state.
                RxBus.getDefault().post(30, "");
                ToastUtils.show("删除成功");
            } else if (TextUtils.equals(refreshTag, tag)) {
                ToastUtils.show("刷新成功");
            } else if (TextUtils.equals(topTag, tag)) {
                RxBus.getDefault().post(30, "");
                // topped holds the state before the toggle, so true means the pin was just
                // removed.
                if (topped) {
                    ToastUtils.show("取消置顶成功");
                } else {
                    ToastUtils.show("置顶成功");
                }
            }
        }
    }

    boolean flag;
    boolean noMoreData;
    /**
     * Stores the extras the viewer returns on re-entry, for the exit shared-element callback
     * registered in postEvent to read.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {//元素共享
        super.onActivityReenter(resultCode,data);
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from RxBus so no further event reaches this destroyed activity.
        RxBus.getDefault().unregister(this);
    }
}
