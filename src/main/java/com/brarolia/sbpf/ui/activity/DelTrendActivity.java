/*
 * Shows the current user's trends in a paged, pull-to-refresh list. Items can be checked one at a
 * time or all at once, then deleted together after a confirmation dialog. loadTrends records
 * isLoadMore, keepList and pageNum and sends the request. The reply comes back through postEvent
 * on success or showConfirmDialog(tag, code, msg) on failure, routed by presenter tag, and both
 * read those same fields to decide whether to replace the list, append to it or show the empty
 * view. Taps from the title, footer buttons, search clear icon, empty view and adapter rows all
 * arrive in onItemClick, keyed by view id. A confirmed delete reaches del through the bus
 * subscription on code 145, and a successful delete reloads from page one.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.KeyboardUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.BatchDeleteDynamicRequest;
import com.brarolia.sbpf.presenter.GetUserTrendListRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.PublicTitle;
import com.brarolia.sbpf.ui.widget.refresh.header.RefreshHeaderView;
import com.brarolia.sbpf.adapter.TrendListAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brarolia.sbpf.ui.widget.refresh.header.RefreshFooterView;

public class DelTrendActivity extends CommonActivity implements OnRefreshListener {
    PublicTitle titleBar;
    RelativeLayout searchLayout;
    EditText searchEditText;
    ImageView searchClearIv;
    SmartRefreshLayout refreshLayout;
    RecyclerView trendRv;
    NestedScrollView emptyScrollView;
    TextView emptyView;
    TrendListAdapter trendAdapter;
    // 列表数据
    List<Trend> trendList = new ArrayList<>();
    /**
     * Extras handed back by the image viewer on return. The exit shared-element callback reads
     * them once, then sets this to null.
     */
    private Bundle reenterBundle;
    // 点击的图像view
    private View clickedImageView;
    // 当前点击的图片所在动态的位置
    private int imagePosition;
    GetUserTrendListRequest trendListPresenter;
    BatchDeleteDynamicRequest batchDelPresenter;
    /**
     * Tags given to each presenter. postEvent and showConfirmDialog compare the incoming tag with
     * these to tell the list request from the delete request.
     */
    String batchDelTag="DynamicBatchDelPresenter";
    // 获取动态列表的标签
    String trendListTag = "UserTrendListPresenter";
    TextView checkNumTv;
    TextView addTv;
    // 加载数据的页码
    int pageNum = 1;
    // 标记当前操作，是不是加载更多
    boolean isLoadMore = false;
    // 是否数据加载完毕，无更多数据
    boolean noMoreData;
    // 是否保留原先的数据，当需要更新某一项数据时
    boolean keepList = false;
    // 是否正在搜索
    private boolean searching;
    boolean loaded;
    private BaseDialog confirmDialog;
    /**
     * Decides whether the next select-all tap clears every check (true) or sets every check
     * (false). It is flipped after each select-all pass, and single-item toggles and list loads
     * also change it.
     */
    boolean allChecked = false;
    /**
     * The trends that are currently checked, kept alongside each Trend's own check flag. Its size
     * feeds the select-all label and the confirmation text, and its ids make up the delete
     * request.
     */
    List<Trend> checkedList = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_del_trend;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onItemClick(View v, Object data) {
        if (v.getId() == R.id.public_empty_view) {
            onRefresh(refreshLayout);
        }else if(v.getId()==R.id.search_clear_iv){
            // Leaving search mode before reloading drops the content filter from the request, so
            // page one of the unfiltered list comes back.
            searching=false;
            searchEditText.setText("");
            loadTrends(false,false);
        }
        else if(v.getId()==R.id.add_tv){
            // 批量删除动态
            if(checkedList.size()<=0){
                ToastUtils.show("请选择要删除的动态");
                return;
            }
            // 弹出删除确认弹窗
            showConfirmDialog(145, "删除后将不可恢复，确定要删除已选中的"+checkedList.size()+"件商品", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
        }
        else if(v.getId()==R.id.check_num_tv){
            // Select-all pass. When allChecked is false, each trend is checked and added once,
            // with contains preventing duplicates; when it is true, each trend is unchecked and
            // removed. The flag flips only after the loop, so three unchecked items end with a
            // checkedList of size 3 and allChecked true.
            for (int i=0;i<trendList.size();i++) {
                if (allChecked) {
                    // 判断是否存在
                    checkedList.remove(trendList.get(i));
                    trendList.get(i).setCheck(false);
                } else {
                    if(!checkedList.contains(trendList.get(i))){
                        checkedList.add(trendList.get(i));
                    }
                    trendList.get(i).setCheck(true);
                }
            }
            checkNumTv.setText("全选("+checkedList.size()+")");
            // The filled icon shows only when the checked count equals the list size.
            if(trendList.size()==checkedList.size()){
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p,0,0,0);
            } else {
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n,0,0,0);
            }
            // Every row may have changed, so the whole adapter is refreshed.
            trendAdapter.notifyDataSetChanged();
            allChecked=!allChecked;
        }
        else if(v.getId()==R.id.public_title_left){
            finish();
        }
        else if(v.getId()==R.id.check_iv){
            // 选中或取消选中动态
            int position=(int) data;
            Trend trend=trendList.get(position);
            if(trend.isCheck()){
                // Unchecking any item means the list is no longer fully selected, so the next
                // select-all tap selects rather than clears.
                allChecked=false;
                trend.setCheck(false);
                checkedList.remove(trend);
            } else {
                trend.setCheck(true);
                checkedList.add(trend);
            }
            checkNumTv.setText("全选("+checkedList.size()+")");
            if(trendList.size()==checkedList.size()){
                // Checking the last unchecked item makes the list fully selected, so the next
                // select-all tap will clear it.
                allChecked=true;
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p,0,0,0);
            } else {
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n,0,0,0);
            }
            // Only this one row changed, so only it is redrawn.
            trendAdapter.notifyItemChanged(position);
        }
        else if(v.getId()==R.id.trend_rl){
            // For a row tap, data is the Trend itself, and its id is appended as a query parameter
            // to the detail page opened in the web view activity.
            Trend trend=(Trend)data;
            Intent intent=new Intent(DelTrendActivity.this, WebViewUserActivity.class);
            intent.putExtra("url","http://shop.example/h5/shop/#/pages/trends/trendsDetails?id=" +trend.getId());
            startActivity(intent);
        }
        else if (v.getId() == R.id.public_image_view) {
            // data has the form "imageIndex|trendPosition". For example, "2|5" sets imagePosition
            // to 5 and sends position 2, opening the third image of the trend at row 5.
            String indexes = (String) data;
            // 记录当前点击的图片所在动态的位置
            imagePosition = Integer.parseInt(indexes.split("\\|")[1]);
            clickedImageView = v;
            Intent intent = new Intent(this, TouchImageViewActivity.class);
            intent.putExtra("images", trendList.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img());
            intent.putExtra("position", Integer.parseInt(indexes.split("\\|")[0]));
            intent.putExtra("trend", trendList.get(imagePosition));
            intent.putExtra("isUserTrend", false);
            // The transition name is this image's own entry in the trend's pipe-separated
            // dynamic_img string, the same key the exit callback uses to map the view back on
            // return.
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(this, v,
                            trendList.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(indexes.split("\\|")[0])]);
            ContextCompat.startActivity(this, intent, options.toBundle());
        }
    }

    /**
     * Runs on the main thread when the bus delivers code 145, the code the delete confirmation
     * dialog is built with. The tag argument is not read.
     */
    @RxSubscribe(code = 145, observeOnThread = EventThread.MAIN)
    public void del(String tag) {
        // 提交动态的id，拼装数据
        StringBuffer stringBuffer=new StringBuffer();
        // Joins the checked ids with "|" and no trailing separator, so ids 7, 9 and 12 give
        // "7|9|12". The delete button refuses to open the dialog when nothing is checked.
        for(int i=0;i<checkedList.size();i++){
            if(i==checkedList.size()-1){
                stringBuffer.append(checkedList.get(i).getId());
            } else {
                stringBuffer.append(checkedList.get(i).getId());
                stringBuffer.append("|");
            }
        }
        batchDelPresenter.batchDeleteDynamic(stringBuffer.toString());
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        // 加载失败
        if (isFinishing())
            return;
        // For list failures, a refresh ends and shows the empty view. A load-more instead rolls
        // back the page number, ends the footer animation and shows the message. Failures with any
        // other tag only show the message.
        if (TextUtils.equals(tag, trendListTag)) {
            if (!isLoadMore) {
                refreshLayout.finishRefresh(false);
                showEmpty(tag);
            }
            else {
                // loadTrends already advanced pageNum for this attempt, so stepping it back makes
                // the next load-more ask for the same failed page.
                pageNum--;
                refreshLayout.finishLoadMore(false);
                showToastText(msg);
            }
            return;
        }
        showToastText(msg);
    }

    @Override
    public void showHint(String hint) {
        // Only ends the load-more animation; the hint text is not displayed.
        refreshLayout.finishLoadMore();
    }

    /**
     * Swaps the list for the empty view, using the no-search-results text while in search mode.
     * The empty view is made clickable so that a tap reloads through onItemClick.
     */
    public void showEmpty(String tag) {
        if (searching) {
            emptyView.setText(R.string.no_search);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        } else {
            emptyView.setText(R.string.no_trend);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        }
        emptyScrollView.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
        refreshLayout.setVisibility(View.GONE);
    }
    public void showConfirmDialog(int code, String msg, String left, String right, Object tag) {
        // A new dialog is built only when none is showing, so repeated taps on delete do not stack
        // dialogs. code becomes the dialog's code and tag is stored on the dialog.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new BaseDialog(this, code, msg, left, right, true);
            confirmDialog.setTag(tag);
            confirmDialog.setTitleVisibility(View.VISIBLE);
            confirmDialog.show();
        }
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadTrends(false, false);
        checkedList.clear();
        checkNumTv.setText("全选");
    }

    @Override
    public void postEvent(String tag, Object bean) {
        if(TextUtils.equals(tag, trendListTag)){
            List<Trend> list = (List) bean;
            // An empty or null page on a refresh clears the list and shows the empty view. On
            // load-more the page number is rolled back: a null list ends loading here, while an
            // empty one falls through and appends nothing.
            if (list == null || list.isEmpty()) {
                if (!isLoadMore) {
                    refreshLayout.finishRefresh(true);
                    trendList.clear();
                    allChecked=false;
                    showEmpty(tag);
                    return;
                }
                allChecked=true;
                pageNum--;
                if (list == null) {
                    refreshLayout.finishLoadMore(true);
                    return;
                }
            }
            allChecked=false;
            // 是否加载完毕
            noMoreData = list != null && list.size() < 10 && isLoadMore;
            // Load-more appends to the current list. A refresh or a keepList reload replaces
            // trendList with the returned list object, which is also what the adapter receives.
            if (isLoadMore && !keepList) {
                refreshLayout.finishLoadMore(true);
                trendList.addAll(list);
            } else {
                refreshLayout.finishRefresh(true);
                trendList = list;
            }
            if(trendList.size()==checkedList.size()){
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p,0,0,0);
            } else {
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n,0,0,0);
            }

            // 从大图页返回时，把共享元素映射回列表中对应的图片
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> shareElements) {
                    // Runs when the image viewer returns. The index it reported picks which image
                    // of the trend at imagePosition maps to clickedImageView, replacing the
                    // default mapping. The mapping is added only while the view still has a parent
                    // and grandparent; otherwise the cleared maps leave no shared element.
                    // reenterBundle is cleared after use.
                    if (reenterBundle != null && clickedImageView != null) {
                        int position = reenterBundle.getInt("index", 0);
                        shareElements.clear();
                        names.clear();
                        if (clickedImageView.getParent() != null)
                            if (clickedImageView.getParent().getParent() != null) {
                                shareElements.put(trendList.get(imagePosition).getDynamic_img().split("\\|")[position], clickedImageView);
                                reenterBundle = null;
                            }
                    }
                }
            });
            showTrends(trendList, isLoadMore, false, false, false);
        }
        else if(TextUtils.equals(batchDelTag, tag)){
            // Bus code 30 is posted after a successful delete, then the list reloads from page
            // one.
            ToastUtils.show("批量删除成功");
            RxBus.getDefault().post(30, "");
            onRefresh(refreshLayout);
        }
    }

    private void loadTrends(boolean isLoadMore, boolean keepList) {
        // 记录当前的操作状态
        this.isLoadMore = isLoadMore;
        this.keepList = keepList;
        // Load-more moves to the next page, a plain refresh resets to page 1, and a refresh with
        // keepList reuses the current page.
        if (isLoadMore) {
            pageNum++;
        } else {
            if (!keepList)
                // 如果是下拉刷新，则页码重置
                pageNum = 1;
        }
        Map<String, String> map = new HashMap<>();
        map.put("user_id", AMTApplication.getUserInfo().getUserId());
        map.put("page", pageNum + "");
        // The page size of 10 is the same threshold postEvent uses to detect the last page. The
        // trimmed search text is added only while searching.
        map.put("limit", "10");
        if (searching) {
            map.put("content", searchEditText.getText().toString().trim());
        }
        trendListPresenter.getUserTrendList(map);
    }
    private void showTrends(List<Trend> trends, boolean isLoadMore, boolean withHeaderView, boolean withFooterView, boolean withLoadingView) {
        // Shows the list container and hides the empty view before handing the data to the
        // adapter.
        refreshLayout.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        trendAdapter.setData(trends, isLoadMore, withHeaderView, withFooterView, withLoadingView);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Keeps a copy of the extras returned by the image viewer so the exit callback can read
        // the image index.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, which enables the code-145 subscription on
        // del.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        titleBar.setTitleTv("批量删除");
        titleBar.init();
        // The presenters must exist before the loadTrends call at the end of this method, because
        // it uses trendListPresenter.
        trendListPresenter=new GetUserTrendListRequest(trendListTag,this);
        batchDelPresenter=new BatchDeleteDynamicRequest(batchDelTag,this);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new RefreshFooterView(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more asks for the next page without keeping the list, so postEvent appends
                // the results.
                loadTrends(true, false);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        trendAdapter = new TrendListAdapter(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        trendRv.setHasFixedSize(false);
        trendRv.setLayoutManager(layoutManager);
        trendRv.setAdapter(trendAdapter);
        loadTrends(false, false);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(checkNumTv, this);
        ClickUtils.setOnClick(addTv, this);
        ClickUtils.setOnClick(searchClearIv, this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the search box holds text.
                if (editable.length() > 0) {
                    searchClearIv.setVisibility(View.VISIBLE);
                } else {
                    searchClearIv.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 触发了搜索按钮
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty input shows a prompt and leaves the keyboard up. Otherwise the method
                    // enters search mode and reloads page one with the filter.
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                        // 这里让键盘不隐藏，利于用户再次输入
                    } else {
                        KeyboardUtils.hideKeyboard(searchEditText);
                        searching = true;
                        loadTrends(false, false);
                    }
                    // Returning true consumes the search action; other actions fall through to
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        trendRv = findViewById(R.id.trend_rv);
        emptyScrollView = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);
        titleBar = findViewById(R.id.public_title_fl);
        checkNumTv=findViewById(R.id.check_num_tv);
        addTv=findViewById(R.id.add_tv);
        searchLayout=findViewById(R.id.search_rl);
        searchEditText=findViewById(R.id.search_et);
        searchClearIv=findViewById(R.id.search_clear_iv);
        ShapeUtil.setShapeBackground(searchLayout, 0.0F, 0, 4, R.color.color_ffffff);
    }
}
