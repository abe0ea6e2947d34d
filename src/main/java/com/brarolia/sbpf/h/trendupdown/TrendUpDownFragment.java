/*
 * Shows a paged list of trends filtered by a status read from the fragment arguments. It supports
 * pull-to-refresh, load-more, keyword search, multi-select, and batch up-shelf or delete.
 * loadTrends builds the request parameters and sends the list request. Results come back through
 * postEvent and failures through the three-argument showConfirmDialog, both keyed by request tag.
 * For a batch action, a button tap opens a confirm dialog created with code 157 or 145, the same
 * codes that up and del subscribe to on RxBus; these join the selected ids and send the batch
 * request. On success, events 30 and 15 are posted, and event 15 is handled by refreshList, which
 * reloads page 1. initViews registers on RxBus and binds the views, and initData creates the
 * requests and adapter, so both must run before any load.
 */
package com.brarolia.sbpf.h.trendupdown;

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
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.adapter.TrendListAdapter;
import com.brarolia.sbpf.base.LazyFragment;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.KeyboardUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.BatchDeleteDynamicRequest;
import com.brarolia.sbpf.presenter.BatchUpperDownDynamicRequest;
import com.brarolia.sbpf.presenter.GetDynamicUpperDownListRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.activity.TouchImageViewActivity;
import com.brarolia.sbpf.ui.activity.WebViewUserActivity;
import com.brarolia.sbpf.ui.widget.refresh.header.RefreshHeaderView;
import com.brarolia.sbpf.ui.widget.refresh.header.RefreshFooterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives view and row clicks in onItemClick and request results in postEvent and the
 * three-argument showConfirmDialog, all overridden from the base or its interfaces.
 */
public class TrendUpDownFragment extends LazyFragment implements
OnRefreshListener {

    SmartRefreshLayout refreshLayout;
    RecyclerView trendRecyclerView;
    NestedScrollView emptyScrollView;
    TextView emptyTextView;
    RelativeLayout searchLayout;
    EditText searchEditText;
    ImageView searchClearView;
    TextView checkAllText;
    TextView addText;
    TextView delText;
    /**
     * Each request is built with one of these tags and reports back with it; the result callbacks
     * compare against them to tell list, batch up and batch delete results apart.
     */
    String listRequestTag = "GetDynamicUpperDownListPresenter";
    String upRequestTag = "DynamicBatchUpperDownPresenter";


    String delRequestTag = "DynamicBatchDelPresenter";

    GetDynamicUpperDownListRequest listPresenter;
    BatchUpperDownDynamicRequest upPresenter;
    BatchDeleteDynamicRequest delPresenter;
    /**
     * Rows handed to the adapter; replaced by the response list on a first load or refresh and
     * appended to on load-more, and each Trend carries its own check flag.
     */
    List<Trend> trends = new ArrayList<>();
    TrendListAdapter trendAdapter;
    //当前页
    int page = 1;
    /**
     * Set on every loadTrends call and read when the response arrives, to choose between appending
     * and replacing and to decide whether page must be rolled back.
     */
    boolean loadingMore = false;
    boolean refreshing = false;
    /**
     * Set in postEvent when a load-more page returns fewer than the 10 rows requested.
     */
    boolean noMoreData;

    /**
     * Select-all state: the select-all branch flips it after each press, the per-row branch sets
     * or clears it as rows are ticked, and onRefresh resets it.
     */
    boolean allChecked = false;

    /**
     * Ticked trends in tick order, kept in step with each Trend's check flag; their ids are joined
     * with "|" for the batch requests.
     */
    List<Trend> selectedTrends = new ArrayList<>();

    /**
     * 当前的状态
     */
    int status;
    /**
     * Kept so that a second confirm dialog is not opened while this one is still showing.
     */
    private BaseDialog confirmDialog;

    /**
     * Three modes. Load-more first increments page, a plain load resets page to 1, and refresh
     * without load-more leaves page as it is. For example, on page 3, loadTrends(true,false) asks
     * for page 4 and loadTrends(false,false) asks for page 1.
     */
    private void loadTrends(boolean loadMore, boolean refresh) {
        loadingMore = loadMore;
        refreshing = refresh;
        if (loadMore) {
            page++;
        } else if (!refresh) {
            page = 1;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "10");
        // While a search is active the trimmed search text is sent as the filter, so refresh and
        // load-more stay within the search results.
        if(isSearching){ //需要添加搜索内容
            params.put("content",searchEditText.getText().toString().trim());
        }
        // status comes from the "position" argument read in initData.
        params.put("status", status + "");
        // The answer arrives later in postEvent or the three-argument showConfirmDialog, tagged
        // with listRequestTag.
        listPresenter.getDynamicUpperDownList(params);
    }

    /**
     * Used for every successful list response; it hides the empty view that showEmpty may have
     * left visible.
     */
    private void showList(List<Trend> list, boolean isLoadingMore, boolean withHeaderView, boolean withFooterView, boolean withLoadingView) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        trendAdapter.setData(list, isLoadingMore, withHeaderView, withFooterView, withLoadingView);
    }

    @Override
    protected void onLazyLoad() {
        prepared = true;
        // First load from the lazy-loading base marks the fragment ready and fetches page 1.
        loadTrends(false, false);
    }

    @Override
    protected void onInvisible() {
        prepared = false;
    }

    @Override
    protected void onVisible() {
        prepared = true;
        // Reloads page 1 only once while lazyEnabled is still set, then clears it, so later
        // visibility changes do not reload.
        if (lazyEnabled) {
            lazyEnabled = false;
            loadTrends(false, false);

        }
    }


    public void showEmpty(String tag) {
        // Chooses the no-search-result text while searching and the no-data text otherwise.
        if(isSearching){
            emptyTextView.setText(R.string.no_search);
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.mipmap.no_data, 0, 0);
        }else{
            emptyTextView.setText(R.string.no_trend);
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.mipmap.no_data, 0, 0);
        }

        emptyScrollView.setVisibility(View.VISIBLE);
        // Makes the empty text tappable; a tap reaches the public_empty_view branch of onItemClick
        // and refreshes.
        ClickUtils.setOnClick(emptyTextView,this);
        refreshLayout.setVisibility(View.GONE);
    }


    public void showConfirmDialog(int code, String msg, String left, String right, Object tag, boolean postOnCancel) {
        // Does nothing while a dialog is still up, so repeated taps do not stack dialogs. The code
        // (157 for batch up, 145 for batch delete) matches the RxSubscribe code of up or del.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new BaseDialog(getActivity(), code, msg, left, right, postOnCancel);
            confirmDialog.setTag(tag);
            confirmDialog.show();
        }
    }

    @Override
    public void onItemClick(View view, Object data) {
        // One dispatcher for the fragment's own views and the adapter's rows, told apart by view
        // id. Depending on the branch, data is a row position, a Trend or an index string.
        if (view.getId() == R.id.public_empty_view) {//点击空界面
            onRefresh(refreshLayout);
        } else if (view.getId() == R.id.search_clear_iv) {
            // Leaves search mode before reloading page 1, so the content filter is dropped from
            // the request.
            isSearching = false;
            searchEditText.setText("");
            loadTrends(false,false);
        } else if (view.getId() == R.id.add_tv) { //批量上架
            // An empty selection only shows a toast and no dialog is opened; the delete branch
            // below works the same way.
            if(selectedTrends.size() <= 0){
                ToastUtils.show("\u8bf7\u9009\u62e9\u8981\u4e0a\u67b6\u7684\u52a8\u6001");
                return;
            }
            showConfirmDialog(157,"\u786e\u5b9a\u8981\u4e0a\u67b6" + selectedTrends.size() + "\u4ef6\u5546\u54c1",getString(R.string.dialog_cancel),getString(R.string.dialog_sure),"2",true);
        }else if (view.getId() == R.id.del_tv) { //批量删除
            if(selectedTrends.size() <= 0){
                ToastUtils.show("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u52a8\u6001");
                return;
            }
            showConfirmDialog(145,"\u5220\u9664\u540e\u5c06\u4e0d\u53ef\u6062\u590d\uff0c\u786e\u5b9a\u8981\u5220\u9664\u5df2\u9009\u4e2d\u7684" + selectedTrends.size() + "\u4ef6\u5546\u54c1",getString(R.string.dialog_cancel),getString(R.string.dialog_sure),"2",true);


        }else if(view.getId() == R.id.check_num_tv){
            // Toggles on the previous allChecked. When it was on, every loaded trend is unchecked
            // and removed. When it was off, each trend is checked and added, skipping ones already
            // selected so no id is sent twice.
            for(int i = 0; i< trends.size();i++){
                if(allChecked){ //取消全选
                    selectedTrends.remove(trends.get(i));
                    trends.get(i).setCheck(false);

                }else{ //全选
                    if(!selectedTrends.contains(trends.get(i)))
                        selectedTrends.add(trends.get(i));
                    trends.get(i).setCheck(true);

                }
            }
            checkAllText.setText("\u5168\u9009(" + selectedTrends.size() + ")");
            // The checked icon appears only when every loaded trend is selected; with no rows
            // loaded, 0 equals 0 and the icon is checked too.
            if(trends.size() == selectedTrends.size()){
                checkAllText.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.red_check_p, 0, 0, 0);
            }else{
                checkAllText.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyDataSetChanged();
            // Flipped only after the loop, so the loop acts on the state before this press.
            allChecked = !allChecked;
        }else if(view.getId() == R.id.check_iv){
            // Here data is the row position; that row's Trend is toggled in place and only that
            // row is redrawn.
            int position = (int) data;
            Trend trend = trends.get(position);
            if(trend.isCheck()){ //已选中了
                // Unticking any row means not all rows are selected.
                allChecked = false;
                trend.setCheck(false);
                selectedTrends.remove(trend);
            }else{
                trend.setCheck(true);
                selectedTrends.add(trend);
            }
            checkAllText.setText("\u5168\u9009(" + selectedTrends.size() + ")");
            // Ticking the last unticked row turns select-all on, so the next select-all press
            // clears everything.
            if(trends.size() == selectedTrends.size()){
                allChecked = true;
                checkAllText.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.red_check_p, 0, 0, 0);
            }else{
                checkAllText.setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyItemChanged(position);
        }else if(view.getId() == R.id.trend_rl){
            // Opens the trend's detail page in the web view activity, with the trend id as a query
            // parameter.
            Trend trend = (Trend) data;
            Intent intent = new Intent(getActivity(),WebViewUserActivity.class);
            intent.putExtra("url", "http://shop.example/h5/sbpf/#/pages/trends/trendsDetails?id=" + trend.getId());
            startActivity(intent);


        } else if (view.getId() == R.id.public_image_view) {
            // data 格式: 图片下标|动态下标
            String indexes = (String) data;

            // data is "imageIndex|trendIndex". For example, "2|5" sets clickedIndex to 5, sends
            // position 2, and uses the third "|"-separated entry of trend 5's image string as the
            // shared-element transition name.
            clickedIndex = Integer.parseInt(indexes.split("\\|")[1]);
            clickedView = view;
            Intent intent = new Intent(getActivity(),
                    TouchImageViewActivity.class);
            intent.putExtra("images",trends.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img());
            intent.putExtra("position",Integer.parseInt(indexes.split("\\|")[0]));
            intent.putExtra("trend", trends.get(clickedIndex));
            intent.putExtra("isUserTrend", false);
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, trends.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(indexes.split("\\|")[0])])
                    .toBundle();
            ContextCompat.startActivity(getActivity(), intent, bundle);
        }

    }

    private int clickedIndex;
    private View clickedView;
    private Bundle reenterBundle;
    /**
     * Runs on the main thread for event code 145, the code the delete dialog is created with. It
     * joins the selected ids with "|" and no trailing separator: ids 7, 9 and 12 give "7|9|12".
     */
    @RxSubscribe(code =145,observeOnThread = EventThread.MAIN)
    public void del(String tag){
        StringBuffer stringBuffer = new StringBuffer();
        for(int i = 0; i<selectedTrends.size() ; i++){
            if(i == (selectedTrends.size() - 1)){
                stringBuffer.append(selectedTrends.get(i).getId());
            }else{
                stringBuffer.append(selectedTrends.get(i).getId());
                stringBuffer.append("|");
            }
        }
        delPresenter.batchDeleteDynamic(stringBuffer.toString());
    }

    @Override
    public void showConfirmDialog(String tag, String code, String message) {
        // Skipped once the fragment is detached, since views and resources may no longer be
        // usable.
        if (isAdded()) {
            if (TextUtils.equals(tag, listRequestTag)) {
                // A failed first load or refresh stops the spinner and shows the empty view. A
                // failed load-more rolls page back, so the next attempt asks for the same page
                // again.
                if (!loadingMore) {
                    refreshLayout.finishRefresh(false);
                    showEmpty(tag);
                } else {
                    page--;
                    refreshLayout.finishLoadMore(false);
                    showToastText(message);
                }
            } else {
                showToastText(message);
            }

        }
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showHint(String hint) {
        // Only ends the load-more animation.
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Reloads page 1 and resets the selection and the select-all label to nothing selected.
        loadTrends(false, false);
        selectedTrends.clear();
        allChecked = false;
        checkAllText.setText("\u5168\u9009");
        checkAllText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
    }


    @Override
    public void postEvent(String tag, Object event) {
        if (isAdded()) {
            // Success path for the three requests, told apart by tag.
            if (TextUtils.equals(tag, listRequestTag)) {
                List<Trend> list = (List<Trend>) event;

                // An empty or null first page shows the empty view. An empty or null load-more
                // page rolls page back: null stops here, while an empty list falls through and
                // appends nothing.
                if (list == null || list.isEmpty()) {
                    if (!loadingMore) {
                        refreshLayout.finishRefresh(true);
                        showEmpty(tag);
                        return;
                    }else{
                        page--;
                        if (list == null) {
                            refreshLayout.finishLoadMore(true);
                            return;
                        }
                    }
                }

                noMoreData = false;
                // A load-more page shorter than the limit of 10 sent by loadTrends marks the end
                // of the data; for example, 4 rows sets noMoreData.
                if (list != null && list.size() < 10 && loadingMore) {
                    noMoreData = true;
                }

                // Rows are appended only for a load-more. A first load or refresh replaces the
                // trends reference with the response list, which showList then passes to the
                // adapter.
                if (loadingMore && !refreshing) {
                    refreshLayout.finishLoadMore(true);
                    trends.addAll(list);
                } else {
                    refreshLayout.finishRefresh(true);
                    trends = list;
                }

                showList(trends, loadingMore, false, false, false);
            }else if(TextUtils.equals(tag,upRequestTag)){
                ToastUtils.show("\u6279\u91cf\u4e0a\u67b6\u6210\u529f");
                // Both batch successes post codes 30 and 15; code 15 is also handled by
                // refreshList here, which reloads page 1 and clears the selection.
                RxBus.getDefault().post(30, "");
                RxBus.getDefault().post(15, "");
            }else if(TextUtils.equals(delRequestTag,tag)){
                ToastUtils.show("\u6279\u91cf\u5220\u9664\u6210\u529f");
                RxBus.getDefault().post(30, "");
                RxBus.getDefault().post(15, "");
            }
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // status is read from the "position" argument and defaults to 1; getArguments must not be
        // null here.
        status = bundle.getInt("position", 1);
        delText.setVisibility(View.VISIBLE);
        addText.setVisibility(View.VISIBLE);
        addText.setText("\u6279\u91cf\u4e0a\u67b6");
        // The requests are created here, before any loadTrends call can reach listPresenter.
        delPresenter = new BatchDeleteDynamicRequest(delRequestTag,this);
        upPresenter = new BatchUpperDownDynamicRequest(upRequestTag,this);
        listPresenter = new GetDynamicUpperDownListRequest(listRequestTag, this);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(getActivity()));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new RefreshFooterView(getActivity()));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the next page.
                loadTrends(true, false);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        trendAdapter = new TrendListAdapter(getActivity(), this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getActivity());
        trendRecyclerView.setHasFixedSize(false);
        trendRecyclerView.setLayoutManager(linearLayoutManager);
        trendRecyclerView.setAdapter(trendAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call made in initViews.
        RxBus.getDefault().unregister(this);
    }

    /**
     * Set by the keyboard search action and cleared by the clear icon; loadTrends and showEmpty
     * read it.
     */
    private boolean isSearching = false;
    @Override
    protected void initListener() {
        ClickUtils.setOnClick(searchClearView,this);
        ClickUtils.setOnClick(checkAllText,this);
        ClickUtils.setOnClick(addText,this);
        ClickUtils.setOnClick(delText,this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds text.
                if (s.length() > 0) {
                    searchClearView.setVisibility(View.VISIBLE);
                } else {
                    searchClearView.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {//键盘搜索键触发的动作
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Empty text shows a hint toast and keeps
                // the current mode; otherwise the keyboard closes and page 1 is loaded with the
                // search filter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(TextUtils.isEmpty(searchEditText.getText().toString())){
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    }else{
                        KeyboardUtils.hideKeyboard(searchEditText);
                        isSearching = true;
                        loadTrends(false,false);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_updown_trend;
    }

    /**
     * Event code 15, posted after each batch success, reloads the list through onRefresh.
     */
    @RxSubscribe(code =15,observeOnThread = EventThread.MAIN)
    public void refreshList(String payload){
        onRefresh(refreshLayout);
    }

    @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
    public void reenter(Intent data) {
        // Copies the extras of the Intent posted with code 5.
        reenterBundle = new Bundle(data.getExtras());
    }

    @RxSubscribe(code =157,observeOnThread = EventThread.MAIN)
    public void up(String tag){
        StringBuffer stringBuffer = new StringBuffer();
        for(int i = 0; i<selectedTrends.size() ; i++){
            if(i == (selectedTrends.size() - 1)){
                stringBuffer.append(selectedTrends.get(i).getId());
            }else{
                stringBuffer.append(selectedTrends.get(i).getId());
                stringBuffer.append("|");
            }
        }
        upPresenter.batchUpperDownDynamic(stringBuffer.toString());
    }
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Registers first so the RxSubscribe methods receive events, then binds the views that
        // initData and initListener use.
        RxBus.getDefault().register(this);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        trendRecyclerView = view.findViewById(R.id.trend_rv);
        emptyScrollView = view.findViewById(R.id.nestedscrollview_empty);
        emptyTextView = view.findViewById(R.id.public_empty_view);
        searchLayout = view.findViewById(R.id.search_rl);
        searchEditText = view.findViewById(R.id.search_et);
        searchClearView = view.findViewById(R.id.search_clear_iv);
        checkAllText = view.findViewById(R.id.check_num_tv);
        addText = view.findViewById(R.id.add_tv);
        delText = view.findViewById(R.id.del_tv);
        ShapeUtil.setShapeBackground(searchLayout,0.0F,0,4,R.color.color_ffffff);
    }
}
