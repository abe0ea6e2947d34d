/*
 * Lets the user create a new category, or edit an existing one passed in as the "fenlei" extra, by
 * giving it a name and a cover picture, and lists the category's posts page by page. Clicks arrive
 * through onItemClick. Save and add-post requests go to the add or edit presenter, and every
 * presenter reports back through postEvent under its tag. Photo picking is split across three
 * steps: the dialog sends RxBus code 149, which opens the picker, and the picker's result arrives
 * as code 148. The fields fenLeiId, coverFile, page and the loading flags are shared state between
 * the click handlers and the result callbacks.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.FenLei;
import com.brarolia.sbpf.bean.FenLeiAddSucBean;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.adapter.TrendAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.TakePhotoDialog;
import com.brarolia.sbpf.photo.PhotoPicker;
import com.brarolia.sbpf.presenter.EditDynamicClassLabelRequest;
import com.brarolia.sbpf.presenter.GetDynamicClassListRequest;
import com.brarolia.sbpf.presenter.NewClassPresenter;
import com.brarolia.sbpf.presenter.TrendDeletePresenter;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.LoadMoreListener;
import com.brarolia.sbpf.ui.widget.PublicTitle;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.model.TResult;

public class AddFenLeiActivity
extends CommonActivity {
    String addPresenterTag = "AddFenLeiPresenter";
    NewClassPresenter newClassPresenter;
    String editPresenterTag = "EditFenLeiPresenter";
    EditDynamicClassLabelRequest editClassPresenter;
    String trendListPresenterTag = "GetClassTrendListPresenter";
    List<Trend> trends = new ArrayList<Trend>();
    GetDynamicClassListRequest trendListPresenter;
    /**
     * 1-based page number sent as "page". It is incremented before a load-more request and
     * decremented in postEvent when that page comes back empty.
     */
    int page = 1;
    /**
     * These two flags are copied from the latest loadTrendPage call. postEvent reads them to
     * decide whether the response replaces the list or is appended to it.
     */
    boolean isLoadingMore = false;
    boolean isRefresh = false; // 刷新数据

    String delTrendPresenterTag = "DelClassTrendPresenter";
    TrendDeletePresenter delTrendPresenter;

    /**
     * Reloads the list from page 1 whenever RxBus code 156 is posted.
     */
    @RxSubscribe(code = 156, observeOnThread = EventThread.MAIN)
    public void refreshList(String msg) {
        loadTrendPage(false, false);
    }

    /**
     * Picks the page to request from the flags. Load-more advances the page. A plain load resets
     * it to 1 and re-enables scroll paging. Refresh without load-more keeps the current page. It
     * needs trendListPresenter and loadMoreHelper from initData, and fenLeiId set.
     */
    private void loadTrendPage(boolean isLoadingMore, boolean isRefresh) {
        this.isLoadingMore = isLoadingMore;
        this.isRefresh = isRefresh;
        if (isLoadingMore) {
            page++;
        } else {
            if (!isRefresh) {
                page = 1;
                loadMoreHelper.setEnabled(true);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("dynamic_class_label_id", fenLeiId);
        params.put("page", page + "");
        // The page size of 10 must match the "< 10" checks in postEvent, which detect the last
        // page.
        params.put("limit", "10");
        trendListPresenter.getTrendList(params);
    }


    PhotoPicker takePhotoManager;

    /**
     * Triggered by TakePhotoDialog, which is created with code 149: type 0 means camera, type 1
     * means gallery. Any other value does nothing.
     */
    @RxSubscribe(code = 149, observeOnThread = EventThread.MAIN)
    public void takeResult(int type) {

        // A timestamped PNG path under external cache "/temp/" gives every capture a unique
        // target. Only the camera branch uses it.
        File file = new File(this.getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);
        takePhotoManager.enableCompress(200);
        takePhotoManager.enableOwnGallery();
        if (type == 0) {
            takePhotoManager.pickFromCaptureWithCrop(imageUri);
        } else if (type == 1) {
            // The gallery branch is limited to one image and ignores imageUri.
            takePhotoManager.pickMultipleWithCrop(1);
        }

    }

    PublicTitle publicTitle;
    EditText nameEdit;
    ImageView coverImage;
    /**
     * A locally picked cover. It takes precedence over coverImageUrl when a save is sent.
     */
    private File coverFile;
    RecyclerView trendRecyclerView;

    RelativeLayout addTrendLayout;

    boolean isEditMode;

    TrendAdapter trendAdapter;
    LoadMoreListener loadMoreHelper;
    /**
     * Set only when a load-more page returns fewer than 10 items. Its negation is passed to the
     * adapter on every setData.
     */
    boolean noMoreData; //是否没有更多数据
    private TextView trendCountTv;
    /**
     * 是否保存
     */
    private boolean isSaveAction;

    FenLei fenLei;

    /**
     * Empty or null means the category is not yet created, so a save calls addClass. It is set
     * from the add response, so later saves go through editClass.
     */
    String fenLeiId;

    /**
     * The cover URL of an existing category. It is used when no local coverFile was picked.
     */
    String coverImageUrl;

    /**
     * Receives the picker result for request code 148, as set in initData. It keeps the compressed
     * file for upload and previews it in the cover view.
     */
    @RxSubscribe(code = 148, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        coverFile = new File(result.getImage().getCompressPath());
        ImageLoader.getInstance().loadPlaceholderImage(coverImage, coverFile, 0);
    }

    @RxSubscribe(code = 148, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onItemClick(View v, Object data) {
        int vid = v.getId();
        // Tapping the cover opens the camera/gallery choice. The choice comes back through
        // takeResult.
        if (vid == R.id.cover_iv) {
            new TakePhotoDialog(this, 149).showDialog();
        } else if (vid == R.id.tv_delete) {
            Trend trend = (Trend) data;
            // On success postEvent shows a toast, posts code 150 and reloads from page 1.
            delTrendPresenter.deleteTrend(trend.getId(), fenLeiId);
        } else if (vid == R.id.public_title_left) {
            finish();
        } else if (vid == R.id.public_title_right) {

            // Save and "add post" run the same validation and request. Only isSaveAction differs,
            // and postEvent reads it after the request succeeds.
            isSaveAction = true;
            // A new category needs both a non-blank trimmed name and an existing local cover file.
            // No server copy exists to fall back on.
            if (TextUtils.isEmpty(fenLeiId)) {
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show("请设置分类名称");
                    return;
                }
                if (coverFile == null || !coverFile.exists()) {
                    ToastUtils.show("请设置分类图片");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("class_name", nameEdit.getText().toString().trim());
                newClassPresenter.addClass(coverFile, params);
            } else {
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show("请设置分类名称");
                    return;
                }
                // When editing, the existing coverImageUrl is enough if no new picture was chosen.
                if ((coverFile == null || !coverFile.exists()) && TextUtils.isEmpty(coverImageUrl)) {
                    ToastUtils.show("请设置分类图片");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("dynamic_class_label_id", fenLeiId);
                params.put("class_name", nameEdit.getText().toString().trim());
                // editClass takes a File. Without a local pick, the current cover is downloaded on
                // a new thread first and sent on the main thread.
                if (coverFile == null || !coverFile.exists()) {
                    Observable.just(coverImageUrl)
                            .map(new Function<String, File>() {
                                @Override
                                public File apply(String imageUrl) {
                                    File coverFile = ImageLoader.getInstance().downloadFile(imageUrl);
                                    if (coverFile == null) {
                                        // A failed download maps to an empty-path File, because
                                        // the stream cannot carry null. exists() is false for it,
                                        // so accept treats it as an error.
                                        return new File("");
                                    } else {
                                        return coverFile;
                                    }
                                }
                            })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File coverFile) {

                                    if (coverFile == null || !coverFile.exists()) {
                                        // On the error path the loading dialog is closed here,
                                        // because no presenter callback will arrive to do it.
                                        dismissLoadingDialog();
                                        showToastResource(R.string.base_info_error_img_hint2);
                                        return;
                                    }
                                    editClassPresenter.editClass(coverFile, params);
                                }
                            });

                } else {
                    editClassPresenter.editClass(coverFile, params);
                }
            }
        } else if (vid == R.id.add_trend_rl) {

            // Same flow as Save, but after success postEvent opens AddTrendActivity with fenLeiId
            // instead of showing a toast.
            isSaveAction = false;
            if (TextUtils.isEmpty(fenLeiId)) {
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show("请设置分类名称");
                    return;
                }
                if (coverFile == null || !coverFile.exists()) {
                    ToastUtils.show("请设置分类图片");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("class_name", nameEdit.getText().toString().trim());
                newClassPresenter.addClass(coverFile, params);
            } else {
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtils.show("请设置分类名称");
                    return;
                }
                if ((coverFile == null || !coverFile.exists()) && TextUtils.isEmpty(coverImageUrl)) {
                    ToastUtils.show("请设置分类图片");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("dynamic_class_label_id", fenLeiId);
                params.put("class_name", nameEdit.getText().toString().trim());
                if (coverFile == null || !coverFile.exists()) {
                    Observable.just(coverImageUrl)
                            .map(new Function<String, File>() {
                                @Override
                                public File apply(String imageUrl) {
                                    File coverFile = ImageLoader.getInstance().downloadFile(imageUrl);
                                    if (coverFile == null) {
                                        return new File("");
                                    } else {
                                        return coverFile;
                                    }
                                }
                            })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File coverFile) {

                                    if (coverFile == null || !coverFile.exists()) {
                                        dismissLoadingDialog();
                                        showToastResource(R.string.base_info_error_img_hint2);
                                        return;
                                    }
                                    editClassPresenter.editClass(coverFile, params);
                                }
                            });

                } else {
                    editClassPresenter.editClass(coverFile, params);
                }
            }

        } else if (vid == R.id.trend_rl) {
            Trend trend = (Trend) data;
            Intent intent = new Intent(this, WebViewUserActivity.class);
            intent.putExtra("url", "http://trends.example/h5/app/#/pages/trends/trendsDetails?id=" + trend.getId());
            startActivity(intent);
        } else if (vid == R.id.public_image_view) {
            // data is "imagePos|trendIndex". For example, "2|5" opens post 5 at its third image.
            // The clicked view and trend index are kept so the return transition can find them.
            selectedImageIndex = Integer.parseInt(((String) data).split("\\|")[1]);
            clickedImageView = v;
            Intent intent = new Intent(this, TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(Integer.parseInt(((String) data).split("\\|")[1])).getDynamic_img());
            intent.putExtra("position", Integer.parseInt(((String) data).split("\\|")[0]));
            intent.putExtra("trend", trends.get(selectedImageIndex));
            intent.putExtra("isUserTrend", false);
            // The transition name is the chosen entry of the post's "|"-separated image list. For
            // "2|5" it is entry [2] of trends[5].getDynamic_img().
            ContextCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, trends.get(Integer.parseInt(((String) data).split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(((String) data).split("\\|")[0])]).toBundle());
        }
    }

    private View clickedImageView;
    private int selectedImageIndex;
    private Bundle reenterBundle;//回调参数

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Keeps the viewer's returned extras, including "index". The exit callback set in
        // postEvent consumes them.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_fenlei;
    }


    @Override
    public void initListener() {
        ClickUtils.setOnClick(publicTitle.getLeftIv(), this);
        ClickUtils.setOnClick(publicTitle.getRightTv(), this);
        ClickUtils.setOnClick(addTrendLayout, this);
        ClickUtils.setOnClick(coverImage, this);

        // Focusing the name field and toggling the keyboard is deferred by 200 ms rather than run
        // inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
                nameEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The picker must get onCreate with the saved state before use. The request code 148 is
        // what routes its results to getPhotoSuc.
        takePhotoManager = new PhotoPicker(this);
        takePhotoManager.onCreate(savedInstanceState);
        takePhotoManager.setRequestCode(148);

        delTrendPresenter = new TrendDeletePresenter(delTrendPresenterTag, this);
        trendListPresenter = new GetDynamicClassListRequest(trendListPresenterTag, this);
        newClassPresenter = new NewClassPresenter(addPresenterTag, this);
        editClassPresenter = new EditDynamicClassLabelRequest(editPresenterTag, this);
        // Registration enables the @RxSubscribe methods for codes 148, 149 and 156. onDestroy
        // unregisters.
        RxBus.getDefault().register(this);
        publicTitle = findViewById(R.id.public_title_fl);
        addTrendLayout = findViewById(R.id.add_trend_rl);
        coverImage = findViewById(R.id.cover_iv);
        nameEdit = findViewById(R.id.name_et);
        trendRecyclerView = findViewById(R.id.trend_rv);
        trendCountTv = findViewById(R.id.trend_num_tv);
        lineView = findViewById(R.id.line);


        publicTitle.setRightText(View.VISIBLE, "保存");
        publicTitle.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
        publicTitle.getRightTv().setPadding(ScreenUtils.dp2px(16), ScreenUtils.dp2px(8), ScreenUtils.dp2px(16), ScreenUtils.dp2px(8));
        publicTitle.setTitleTv("设置分类");

        ShapeUtil.setShapeBackground(publicTitle.getRightTv(), 0, 0, 4, R.color.color_f44c4c);

        trendAdapter = new TrendAdapter(this, this);
        // Scroll-triggered paging. setEnabled(true) in loadTrendPage turns it back on after a
        // reset to page 1.
        loadMoreHelper = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                loadTrendPage(true, false);
            }
        };


        trendRecyclerView.addOnScrollListener(loadMoreHelper);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        trendRecyclerView.setHasFixedSize(false);
        trendRecyclerView.setLayoutManager(layoutManager);
        trendRecyclerView.setAdapter(trendAdapter);
    }

    @Override
    public void initView() {
        // No "fenlei" extra leaves fenLeiId null, which puts the screen in create mode with an
        // empty list.
        fenLei = (FenLei) getIntent().getSerializableExtra("fenlei");


        if (fenLei != null) {
            fenLeiId = fenLei.getId();

            coverImageUrl = fenLei.getCover_img();
            nameEdit.setText(fenLei.getClass_name());
            ImageLoader.getInstance().loadPlaceholderImage(coverImage, fenLei.getCover_img(), 0);

            // Posts are only requested for a category that already has an id.
            if (!TextUtils.isEmpty(fenLeiId)) {
                loadTrendPage(false, false);
            }
        }
    }

    private View lineView;

    /**
     * Shows the cancelable loading dialog, and showHint below dismisses it. The two bracket a
     * presenter request, and the msg argument is not shown.
     */
    @Override
    public void showToast(String msg) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void showHint(String hint) {
        dismissLoadingDialog();
    }

    @Override
    public void postEvent(String type, Object data) {
        // After a create, fenLeiId is taken from the response, so the next Save edits this
        // category instead of creating a duplicate. Code 150 is posted after each add, edit and
        // delete.
        if (TextUtils.equals(addPresenterTag, type)) {
            RxBus.getDefault().post(150, "");
            FenLeiAddSucBean fenLeiAddSucBean = (FenLeiAddSucBean) data;
            fenLeiId = fenLeiAddSucBean.getId();
            if (!isSaveAction) {
                Intent intent = new Intent(this, AddTrendActivity.class);
                intent.putExtra("fenLeiId", fenLeiId);
                startActivity(intent);
            } else {
                ToastUtils.show("保存成功");
            }
        } else if (TextUtils.equals(editPresenterTag, type)) {
            RxBus.getDefault().post(150, "");
            if (!isSaveAction) {
                Intent intent = new Intent(this, AddTrendActivity.class);
                intent.putExtra("fenLeiId", fenLeiId);
                startActivity(intent);
            } else {
                ToastUtils.show("保存成功");
            }
        } else if (TextUtils.equals(type, trendListPresenterTag)) {
            List<Trend> newTrends = (List<Trend>) data;
            // An empty or null first page clears the list and sets the count to 0. An empty
            // load-more page undoes the page increment.
            if (newTrends == null || newTrends.isEmpty()) {
                if (!isLoadingMore) {
                    trends.clear();
                    trendAdapter.setData(trends, isLoadingMore, false, false, !noMoreData);
                    trendCountTv.setText("图文(" + trends.size() + ")");
                    return;
                } else {
                    page--;
                    // A null load-more result redraws the existing list with the footer and stops.
                    // An empty non-null page continues and sets noMoreData.
                    if (newTrends == null) {
                        trendAdapter.setData(trends, isLoadingMore, false, true, !noMoreData);
                        return;
                    }
                }
            }
            // The end of data is only detected on load-more. For example, a third page with 4
            // items gives noMoreData true, while a first page with 7 leaves it false.
            noMoreData = (newTrends != null && newTrends.size() < 10 && isLoadingMore);
            if (!isLoadingMore || isRefresh) {
                // Replacing the reference, rather than copying, makes the presenter's list the
                // backing list for later appends.
                trends = newTrends;
            } else {
                trends.addAll(newTrends);
            }
            trendCountTv.setText("图文(" + trends.size() + ")");

            // When returning from the image viewer, this remaps the shared element to the tapped
            // view under the name of the image the viewer ended on. Clearing reenterBundle makes
            // the remap run once per return.
            ActivityCompat.setExitSharedElementCallback(AddFenLeiActivity.this, new SharedElementCallback() {//设置回调
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {

                    if (reenterBundle != null && clickedImageView != null) {
                        int position = reenterBundle.getInt("index", 0);
                        sharedElements.clear();
                        names.clear();
                        // The parent and grandparent checks skip the remap if the tapped view is
                        // no longer attached inside the list.
                        if (clickedImageView.getParent() != null) {
                            if (clickedImageView.getParent().getParent() != null) {
                                sharedElements.put(trends.get(selectedImageIndex).getDynamic_img().split("\\|")[position], clickedImageView);
                                reenterBundle = null;
                            }
                        }
                    }
                }
            });

            boolean withFooterView;
            // The footer is omitted only when the whole list fit in a first page. For example,
            // page 1 with 7 items has no footer, while page 1 with 10 items shows one.
            if (page == 1 && newTrends.size() < 10) {
                withFooterView = false;
            } else {
                withFooterView = true;
            }
            trendAdapter.setData(trends, isLoadingMore, false, withFooterView, !noMoreData);
        } else if (TextUtils.equals(type, delTrendPresenterTag)) {
            ToastUtils.show("移除成功");
            RxBus.getDefault().post(150, "");
            loadTrendPage(false, false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so the picker can finish capture, crop and gallery flows and post its
        // result as code 148.
        takePhotoManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker requests its own camera and storage permissions and needs the grant result to
        // continue.
        takePhotoManager.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets the picker keep its pending state if the activity is recreated during a capture.
        takePhotoManager.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
