/*
 * Shows a paged, searchable list of trends filtered by a status taken from the fragment arguments,
 * and lets the user select items and take them down in one batch. Requests go through the list and
 * batch request objects, and their results come back through postEvent or showConfirmDialog,
 * routed by tag. The loadMore, refreshing and page fields are set by loadTrends before each
 * request and read again when the reply arrives, so only one list request should be in flight at a
 * time. Selection state lives both on each Trend's check flag and in checkedTrends, and every
 * selection path updates both together with the select-all label.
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
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.presenter.BatchUpperDownDynamicRequest;
import com.brarolia.sbpf.presenter.GetDynamicUpperDownListRequest;
import com.brarolia.sbpf.adapter.TrendListAdapter;
import com.brarolia.sbpf.base.LazyFragment;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.KeyboardUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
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

public class TrendUpDownFragment2 extends LazyFragment implements OnRefreshListener {
  SmartRefreshLayout refreshLayout;

  RecyclerView trendRecycler;

  NestedScrollView emptyScroll;

  TextView emptyView;

  RelativeLayout searchRl;

  EditText searchEt;

  ImageView searchClearIv;

  TextView checkNumTv;

  TextView addTv;

  TextView delTv;

  //状态
  int status;

  private Bundle reenterBundle;
  private int imagePosition;
  private View clickedView;

  private BaseDialog downDialog;

  /**
   * Passed to the list request at construction and compared in postEvent and showConfirmDialog to
   * tell list replies from batch replies.
   */
  String listTag = "GetDynamicUpperDownListPresenter";
  GetDynamicUpperDownListRequest listPresenter;

  String batchTag = "DynamicBatchUpperDownPresenter";
  BatchUpperDownDynamicRequest batchPresenter;

  TrendListAdapter trendAdapter;

  /**
   * Records what the last request was, so the asynchronous reply knows whether to append or
   * replace and which refresh animation to finish.
   */
  boolean loadMore;//是否是加载更多
  boolean noMoreData;//是否没有更多数据了
  /**
   * Backs the adapter and is indexed by the positions that item clicks pass in; a non-append reply
   * replaces this reference with the received list.
   */
  List<Trend> trends = new ArrayList<Trend>();
  //加载第几页
  int page = 1;
  //是否刷新中
  boolean refreshing = false;
  boolean loadingFlag = false;
  boolean allChecked = false;
  /**
   * Holds the same Trend objects as trends, so remove and contains work by element equality on
   * those objects.
   */
  List<Trend> checkedTrends = new ArrayList<Trend>();
  private boolean searching = false;

  /**
   * 加载数据
   *
   * @param loadMore 是否是加载更多
   * @param refresh  是否是刷新
   */
  private void loadTrends(boolean loadMore, boolean refresh) {
    // Page rule: load-more advances the page, a plain load resets it to 1, and a refresh without
    // load-more keeps the current page. For example, on page 2 a load-more requests page 3, while
    // a pull-to-refresh asks for page 1 again.
    this.loadMore = loadMore;
    this.refreshing = refresh;
    if (loadMore) {
      page++;
    } else {
      if (!refresh) {
        //非刷新且非加载更多
        page = 1;
      }
    }
    //请求接口获取数据
    Map<String, String> map = new HashMap<String, String>();
    map.put("page", "" + page);
    map.put("limit", "10");
    map.put("status", "" + status);
    // The search text is sent only while searching is set, so clearing the search field alone does
    // not change the next query.
    if (searching) {
      map.put("content", searchEt.getText().toString().trim());
    }
    listPresenter.getDynamicUpperDownList(map);
  }

  private void showTrends(List<Trend> trends, boolean loadMore, boolean withHeaderView,
      boolean withFooterView, boolean withLoadingView) {
    refreshLayout.setVisibility(View.VISIBLE);
    emptyScroll.setVisibility(View.GONE);
    // Shows the list container and hides the empty view before the adapter gets the data, because
    // showEmpty may have hidden the list earlier.
    trendAdapter.setData(trends, loadMore, withHeaderView, withFooterView, withLoadingView);
  }

  @Override
  protected void onLazyLoad() {
    prepared = true;
    loadTrends(false, false);
  }

  @Override
  protected void onInvisible() {
    prepared = false;
  }

  @Override
  protected void onVisible() {
    // prepared and lazyEnabled are managed with the LazyFragment base class; lazyEnabled is
    // cleared here so that the deferred first load runs just once per enabling.
    prepared = true;
    if (lazyEnabled) {
      lazyEnabled = false;
      loadTrends(false, false);
    }
  }

  public void showEmpty(String tag) {
    if (searching) {
      emptyView.setText(R.string.no_search);
      emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
    } else {
      emptyView.setText(R.string.no_trend);
      emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
    }
    //显示空页面
    emptyScroll.setVisibility(View.VISIBLE);
    // Makes the empty view clickable, so a tap reaches onItemClick as public_empty_view and
    // reloads page 1.
    ClickUtils.setOnClick(emptyView, this);
    refreshLayout.setVisibility(View.GONE);
  }


  /**
   * 弹出确认窗口
   *
   * @param text 文字内容
   */
  public void showDownDialog(int code, String text, String cancel, String ok, Object tag,
      boolean postOnCancel) {
    // A new dialog is built only when none is showing, which keeps repeated taps from stacking
    // dialogs.
    if (downDialog == null || !downDialog.isShowing()) {
      downDialog = new BaseDialog(getActivity(), code, text, cancel, ok, postOnCancel);
      downDialog.setTag(tag);
      downDialog.show();
    }
  }

  /*
   * 点击监听
   * */
  @Override
  public void onItemClick(View view, Object data) {
    switch (view.getId()) {
      case R.id.public_empty_view://加载失败点击重新加载一次
        onRefresh(refreshLayout);
        break;
      case R.id.search_clear_iv:
        searching = false;
        searchEt.setText("");
        loadTrends(false, false);
        break;
      case R.id.add_tv:
        // With nothing selected, only a toast is shown; otherwise the confirm dialog is opened
        // with code 151, the same code that down subscribes to.
        if (checkedTrends.size() <= 0) {
          ToastUtils.show("请选择要下架的动态");

        } else {
          showDownDialog(151, "确定要下架" + (checkedTrends.size()) + "件商品",
              getString(R.string.dialog_cancel),
              getString(R.string.dialog_sure),
              "2", true);

        }
        break;
      case R.id.check_num_tv:
        // Toggles between select-all and clear-all based on allChecked before the flip at the end.
        // For example, with 10 trends, 3 checked and allChecked false, the 7 missing ones are
        // added, the label reads 全选(10), the icon turns red_check_p and allChecked becomes true.
        for (int i = 0; i < trends.size(); i++) {
          if (!allChecked) {

            if (!checkedTrends.contains(trends.get(i))) {
              checkedTrends.add(trends.get(i));
            }
            trends.get(i).setCheck(true);
          } else {
            checkedTrends.remove(trends.get(i));
            trends.get(i).setCheck(false);
          }
        }
        checkNumTv.setText("全选(" + checkedTrends.size() + ")");
        if (trends.size() == checkedTrends.size()) {

          checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
        } else {
          checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);

        }
        trendAdapter.notifyDataSetChanged();
        allChecked = !allChecked;
        break;
      case R.id.check_iv:
        // For this view the adapter passes the item position as data, which indexes trends
        // directly.
        int pos = (int) data;
        Trend trend = trends.get(pos);
        if (trend.isCheck()) {
          // Unchecking any item clears the select-all flag, so the next tap on the select-all
          // label selects everything again instead of clearing.
          allChecked = false;
          trend.setCheck(false);
          checkedTrends.remove(trend);
        } else {
          trend.setCheck(true);
          checkedTrends.add(trend);
        }
        checkNumTv.setText("全选(" + checkedTrends.size() + ")");
        // Selecting the last unchecked item turns select-all on, keeping allChecked in step with
        // the counts.
        if (trends.size() == checkedTrends.size()) {
          allChecked = true;
          checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
        } else {
          checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);

        }
        trendAdapter.notifyItemChanged(pos);
        break;
      case R.id.trend_rl:
        // For this view the data is the Trend itself, not a position.
        trend = (Trend) data;

        //打开页面 传给h5链接
        Intent intent = new Intent(getActivity(), WebViewUserActivity.class);
        intent.putExtra("url", "http://app.example/h5/#/pages/trends/trendsDetails?id="
            + trend.getId());
        startActivity(intent);
        break;
      case R.id.public_image_view:
        String indexes = (String) data;
        // The data string has the form "image|trend": the second field indexes trends and the
        // first indexes the images of that trend. For example "2|5" opens trend 5 at image 2.
        imagePosition = Integer.parseInt(indexes.split("\\|")[1]);

        //跳转到图片详情界面
        clickedView = view;
        Intent intent1 = new Intent(getActivity(), TouchImageViewActivity.class);
        intent1.putExtra("images",
            trends.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img());
        intent1.putExtra("position", Integer.parseInt(indexes.split("\\|")[0]));
        intent1.putExtra("trend", trends.get(imagePosition));
        intent1.putExtra("isUserTrend", false);
        // The shared-element transition name is the chosen image entry, found by splitting the
        // trend's image string on "|" and taking the entry at the image index.
        Bundle options = ActivityOptionsCompat
            .makeSceneTransitionAnimation(getActivity(), clickedView,
                trends.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img()
                    .split("\\|")[Integer
                    .parseInt(indexes.split("\\|")[0])])
            .toBundle();
        ContextCompat.startActivity(getActivity(), intent1, options);
        break;

    }
  }

  @RxSubscribe(code = 151, observeOnThread = EventThread.MAIN)
  public void down(String tag) {
    //下架动态
    StringBuffer stringBuffer = new StringBuffer();
    // Joins the selected ids with "|" and no trailing separator, so ids 7, 9 and 12 become "7|12"
    // style output "7|9|12".
    for (int i = 0; i < checkedTrends.size(); i++) {
      if (i == checkedTrends.size() - 1) {
        stringBuffer.append(checkedTrends.get(i).getId());
      } else {
        stringBuffer.append(checkedTrends.get(i).getId());
        stringBuffer.append("|");
      }
    }
    batchPresenter.batchUpperDownDynamic(stringBuffer.toString());
  }

  @Override
  public void showConfirmDialog(String tag, String code, String msg) {
    if (isAdded()) {
      if (TextUtils.equals(tag, listTag)) {
        // When a first load or refresh fails, the empty view is shown; when a load-more fails, the
        // page is stepped back so the next load-more asks for the same page again.
        if (!loadMore) {
          refreshLayout.finishRefresh(false);
          showEmpty(tag);
        } else {
          page--;
          refreshLayout.finishLoadMore(false);
          showToastText(msg);
        }
      } else {
        showToastText(msg);
      }
    }
  }

  @Override
  public void showToast(String msg) {

  }

  @Override
  public void showHint(String hint) {
    // Finishes a pending load-more so the footer animation does not keep spinning after a hint.
    refreshLayout.finishLoadMore();
  }

  /*
   * 下拉刷新
   * */
  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    //刷新数据
    loadTrends(false, false);
    // Selections are cleared because the reloaded page replaces the list the checked items came
    // from.
    checkedTrends.clear();
    allChecked = false;
    checkNumTv.setText("全选");
    checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
  }

  //数据返回
  @Override
  public void postEvent(String tag, Object data) {
    if (isAdded()) {
      if (TextUtils.equals(tag, listTag)) {
        List<Trend> list = (List<Trend>) data;

        // Handles empty replies. On a first load the empty view is shown. On a load-more the page
        // is stepped back; a null list stops there, while an empty list falls through and appends
        // nothing.
        if (list == null || list.isEmpty()) {
          //没有数据
          if (!loadMore) {
            //第一次没数据
            refreshLayout.finishRefresh(true);
            showEmpty(tag);
            return;
          } else {
            page--;
            if (list == null) {
              refreshLayout.finishLoadMore(true);
              return;
            }
          }
        }
        //没数据了
        noMoreData = list != null && list.size() < 10 && loadMore;
        //处理数据
        if (loadMore && !refreshing) {
          refreshLayout.finishLoadMore(true);
          trends.addAll(list);
        } else {
          refreshLayout.finishRefresh(true);
          trends = list;
        }

        //加载到数据显示数据
        showTrends(trends, loadMore, false, false, false);
      } else if (TextUtils.equals(tag, batchTag)) {
        ToastUtils.show("批量下架成功");
        // Code 15 is also handled by refreshList in this class, so a successful batch takedown
        // reloads this list as well as notifying other subscribers.
        RxBus.getDefault().post(30, "");
        RxBus.getDefault().post(15, "");
      }
    }

  }

  @Override
  protected void initData() {
    // Presenters are created here with this fragment as the callback, so their replies arrive in
    // postEvent and showConfirmDialog.
    status = getArguments().getInt("position", 1);
    delTv.setVisibility(View.GONE);
    addTv.setVisibility(View.VISIBLE);
    addTv.setText("批量下架");
    batchPresenter = new BatchUpperDownDynamicRequest(batchTag, this);
    listPresenter = new GetDynamicUpperDownListRequest(listTag, this);
    //刷新
    //设置 Header
    refreshLayout.setRefreshHeader(new RefreshHeaderView(getActivity()));
    refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
    //footer
    refreshLayout.setRefreshFooter(new RefreshFooterView(getActivity())
    );
    refreshLayout.setOnLoadMoreListener(
        new OnLoadMoreListener() {
          @Override
          public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            //上拉获取下一页
            loadTrends(true, false);
          }
        }
    );
    refreshLayout.setOnRefreshListener(this);
    trendAdapter = new TrendListAdapter(getActivity(), this);
    LinearLayoutManager trendLayoutManager = new LinearLayoutManager(getActivity());
    trendRecycler.setHasFixedSize(false);
    trendRecycler.setLayoutManager(trendLayoutManager);
    trendRecycler.setAdapter(trendAdapter);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in initViews; without it, RxBus events could still reach this
    // fragment after it is destroyed.
    RxBus.getDefault().unregister(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_updown_trend;
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    // Registering here enables the 151, 5 and 15 subscriptions below for as long as the view
    // exists.
    RxBus.getDefault().register(this);
    refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    trendRecycler = view.findViewById(R.id.trend_rv);
    emptyScroll = view.findViewById(R.id.nestedscrollview_empty);
    emptyView = view.findViewById(R.id.public_empty_view);
    searchRl = view.findViewById(R.id.search_rl);
    searchEt = view.findViewById(R.id.search_et);
    searchClearIv = view.findViewById(R.id.search_clear_iv);
    checkNumTv = view.findViewById(R.id.check_num_tv);
    addTv = view.findViewById(R.id.add_tv);
    delTv = view.findViewById(R.id.del_tv);
    ShapeUtil.setShapeBackground(searchRl, 0f, 0, 4, R.color.color_ffffff);

  }

  @Override
  protected void initListener() {

    ClickUtils.setOnClick(searchClearIv, this);
    ClickUtils.setOnClick(checkNumTv, this);
    ClickUtils.setOnClick(addTv, this);
    ClickUtils.setOnClick(delTv, this);
    searchEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // The clear icon is visible only while the field has text.
        if (editable.length() > 0) {
          searchClearIv.setVisibility(View.VISIBLE);
        } else {
          searchClearIv
              .setVisibility(View.GONE);
        }
      }
    });

    searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          // An empty query shows a hint and still returns true, so the search action is consumed
          // and no request is made.
          if (TextUtils.isEmpty(searchEt.getText().toString())) {
            ToastUtils.show(getResources().getString(R.string.input_keywords));
            return true;
          }
          KeyboardUtils.hideKeyboard(searchEt);

          // Sets searching before loading, so loadTrends adds the trimmed text as "content" and
          // restarts at page 1.
          searching = true;
          loadTrends(false, false);

          return true;
        }
        return false;
      }
    });

  }

  @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
  public void reenter(Intent data) {
    // Keeps a copy of the returned extras in reenterBundle.
    reenterBundle = new Bundle(data.getExtras());
  }

  @RxSubscribe(code = 15, observeOnThread = EventThread.MAIN)
  public void refreshList(String hint) {

    // Goes through onRefresh, so the list reloads from page 1 and selections are cleared.
    onRefresh(refreshLayout);
  }
}
