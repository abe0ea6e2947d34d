/*
 * Shows the user's own trends for one class label, page by page, and lets the user tick some of
 * them and add them to that label in one request. initData binds the views. initView builds the
 * presenters and adapter and loads page 1. Results come back asynchronously through postEvent
 * (success) or showConfirmDialog (failure), told apart by loadTag or addTag. All clicks go through
 * onItemClick, which keeps the ticked items in selectedTrends. Tapping an image opens a viewer
 * with a shared-element transition. The bundle saved in onActivityReenter lets the exit callback
 * map the right image back.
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
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.adapter.AddTrendListAdapter;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.presenter.GetMyDynamicListRequest;
import com.brarolia.sbpf.presenter.TrendAddPresenter;
import com.brarolia.sbpf.image.KeyboardUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.widget.PublicTitle;
import com.brarolia.sbpf.ui.widget.refresh.header.RefreshHeaderView;

import com.brarolia.sbpf.ui.widget.refresh.header.RefreshFooterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的动态，批量添加至分类
 */
public class AddTrendActivity extends CommonActivity implements OnRefreshListener {
    PublicTitle titleBar;
    RelativeLayout searchLayout;
    EditText searchEdit;
    ImageView searchClearIv;
    SmartRefreshLayout refreshLayout;
    RecyclerView trendRecyclerView;
    TextView checkNumTv;
    TextView addTv;

    NestedScrollView emptyScrollView;
    TextView emptyView;

    /**
     * Each presenter is built with its own tag, and that tag comes back as the first argument of
     * postEvent and showConfirmDialog.
     */
    GetMyDynamicListRequest listPresenter;
    TrendAddPresenter addPresenter;

    AddTrendListAdapter trendAdapter;
    /**
     * The list shown in the adapter: it is replaced by the presenter's list on a first load and
     * appended to on a load-more.
     */
    List<Trend> trends = new ArrayList<>();
    boolean noMoreData;
    int pageNum = 1;
    /**
     * Both flags remember the kind of the last request, so the asynchronous result handlers know
     * whether to append, replace or roll back pageNum.
     */
    boolean isLoadMore = false;
    boolean isRefresh = false;
    String loadTag = "UserTrendListPresenter";
    String addTag = "AddClassTrendPresenter";
    String classLabelId;
    /**
     * Decides what the next "select all" tap does: when true it clears all ticks, when false it
     * ticks every item.
     */
    boolean allChecked = false;
    /**
     * Holds the same Trend objects as trends, so removal and contains work on those instances.
     */
    List<Trend> selectedTrends =new ArrayList<>();//选中的数据
    private boolean isSearching = false;
    boolean hasPendingLoad;
    /**
     * Count of items whose is_add is 1, recomputed before each selection change; these items are
     * never added to selectedTrends by "select all".
     */
    int addedCount=0;

    /**
     * Sets pageNum for the request: load-more increments it (page 2 becomes 3), a plain load
     * resets it to 1, and isRefresh without load-more keeps it unchanged.
     */
    private void loadPage(boolean isLoadMore,boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        this.isRefresh = isRefresh;
        if (isLoadMore)
            pageNum++;
        else if(!isRefresh)
            pageNum = 1;
        Map<String, String> map = new HashMap<>();
        map.put("dynamic_class_label_id", classLabelId);
        map.put("page", pageNum + "");
        map.put("limit", 10 + "");
        // The search text is sent only while isSearching is true, so clearing the search drops the
        // filter from the next request.
        if (isSearching) {
            map.put("content", searchEdit.getText().toString().trim());
        }
        // No result is returned here; the response arrives later in postEvent or showConfirmDialog
        // with loadTag.
        listPresenter.getMyDynamicList(map);
    }



    private void showTrends(List<Trend> trends, boolean isLoadMore, boolean withHeaderView, boolean withFooterView, boolean withLoadingView) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        trendAdapter.setData(trends, isLoadMore, withHeaderView, withFooterView, withLoadingView);
    }

    /**
     * 没有数据
     */
    public void showEmpty(String msg) {
        emptyView.setText(R.string.no_data);
        emptyScrollView.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.public_empty_view) {// 点击空白页，重新加载
            onRefresh(refreshLayout);
        } else if (id == R.id.search_clear_iv) {// 取消搜索
            isSearching = false;
            searchEdit.setText("");
            loadPage(false,false);
        } else if (id == R.id.add_tv) {// 批量添加
            // Joins the selected ids with "|" and no trailing separator; ids 5, 8 and 9 become
            // "5|8|9". With nothing selected, a toast is shown and no request is sent.
            StringBuffer sb=new StringBuffer();
            if(selectedTrends.size()<=0){
                ToastUtils.show("请选择要添加的动态");
                return;
            }
            for(int i=0;i<selectedTrends.size();i++){
                if(i==selectedTrends.size()-1){
                    sb.append(selectedTrends.get(i).getId());
                }else {
                    sb.append(selectedTrends.get(i).getId());
                    sb.append("|");
                }
            }
            addPresenter.addTrends(sb.toString(),classLabelId);
        } else if (id == R.id.check_num_tv) {// 全选
            // Select-all toggle. Example: 10 items, 3 with is_add 1. The first tap adds the other
            // 7 to selectedTrends but marks all 10 checked. The label reads "全选(7)", and 10 - 3 ==
            // 7 shows the ticked icon. The next tap unticks everything.
            addedCount=0;
            for(int i=0;i<trends.size();i++){
                if(trends.get(i).getIs_add()==1)
                    addedCount++;
                if(allChecked){
                    selectedTrends.remove(trends.get(i));
                    trends.get(i).setCheck(false);
                }else {
                    if(!selectedTrends.contains(trends.get(i))&&trends.get(i).getIs_add()==0)
                        selectedTrends.add(trends.get(i));
                    trends.get(i).setCheck(true);
                }
            }
            checkNumTv.setText("全选(" + selectedTrends.size() + ")");
            if(trends.size()-addedCount==selectedTrends.size()){//选中的个数==未添加数据的个数，顶部全选打钩图片显示红_对号
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            }else{//未全选时，显示红_空心
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyDataSetChanged();
            // Flipped only after the loop, so the whole loop runs in one mode.
            allChecked=!allChecked;
        } else if (id == R.id.public_title_left) {// 返回
            finish();
        } else if (id == R.id.check_iv) {// 单选
            // Here data is the adapter position, and it is also used for the single-item refresh
            // below.
            int position= (int) data;
            Trend trend=trends.get(position);
            addedCount=0;
            for(int i=0;i<trends.size();i++){
                if(trends.get(i).getIs_add()==1)
                    addedCount++;
            }
            // Unticking one item resets allChecked, so the next "select all" tap ticks items
            // instead of clearing them.
            if(trend.isCheck()){//已选中，取消选中
                allChecked=false;
                trend.setCheck(false);
                selectedTrends.remove(trend);
            }else {//未选中，选中。
                trend.setCheck(true);
                selectedTrends.add(trend);
            }
            checkNumTv.setText("全选(" + selectedTrends.size() + ")");
            if(trends.size()-addedCount==selectedTrends.size()){//选中的个数==未添加数据的个数，顶部全选打钩图片显示红_对号
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            }else{//未全选时，显示红_空心
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }
            trendAdapter.notifyItemChanged(position);
        }else if(id==R.id.trend_rl){
            // For a row tap, data is the Trend itself; its id is appended to the detail page URL.
            Trend trend= (Trend) data;
            Intent intent = new Intent(this, WebViewUserActivity.class);
            intent.putExtra("url", "http://web.example/h5/app/#/pages/trends/trendsDetails?id=" + trend.getId());
            startActivity(intent);
        }else if (id == R.id.public_image_view) {
            // data is "imageIndex|itemPosition"; "2|5" means the third entry of trend 5's
            // "|"-separated dynamic_img. That entry is also the transition name. clickedPosition
            // and clickedView are kept so the exit callback can map the image back on return.
            String indexes= (String) data;
            clickedPosition=Integer.parseInt(indexes.split("\\|")[1]);
            clickedView = v;
            Intent intent = new Intent(this, TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img());
            intent.putExtra("position", Integer.parseInt(indexes.split("\\|")[0]));
            intent.putExtra("trend", trends.get(clickedPosition));
            intent.putExtra("isUserTrend", false);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    v, trends.get(Integer.parseInt(indexes.split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(indexes.split("\\|")[0])]);
            ContextCompat.startActivity(this, intent, options.toBundle());
        }
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        // Failure handling for either request. A failed first-page load ends the refresh and shows
        // the empty view. A failed load-more undoes the increment made in loadPage (page 3 fails,
        // pageNum goes back to 2), so the next load-more asks for page 3 again.
        if (!isFinishing()) {
            if (TextUtils.equals(tag, loadTag)) {
                if (!isLoadMore) {
                    refreshLayout.finishRefresh(false);
                    showEmpty(tag);
                }else {
                    pageNum--;
                    refreshLayout.finishLoadMore(false);
                    showToastText(msg);
                }
            } else {
                showToastText(msg);
            }
        }
    }

    @Override
    public void showHint(String msg) {
        // Only ends the load-more animation; the message is not shown.
        refreshLayout.finishLoadMore();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_trend;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        loadPage(false,false);
        selectedTrends.clear();
        checkNumTv.setText("全选");
    }

    @Override
    public void postEvent(String tag, Object msg) {
        if(TextUtils.equals(tag,loadTag)){
            List<Trend> newTrends = (List<Trend>) msg;
            if (newTrends == null || newTrends.isEmpty()) {
                if (!isLoadMore) {
                    trends.clear();
                    allChecked = false;//数据为空时，恢复全选状态为未选中
                    refreshLayout.finishRefresh(true);
                    showEmpty(tag);
                    return;
                } else {
                    refreshLayout.finishLoadMore(true);
                    allChecked = true;
                    pageNum--;
                    if (newTrends == null) {
                        return;
                    }
                }
            }
            allChecked=false;
            boolean isLastLoad = false;
            // Marks the last page only for a load-more that returned fewer than the 10 requested,
            // for example 7 items on page 3.
            if(newTrends!=null&&newTrends.size()<10&&isLoadMore)
                isLastLoad=true;
            noMoreData=isLastLoad;
            // Appends for a load-more and otherwise takes the new list as trends, replacing the
            // old one.
            if (isLoadMore&&!isRefresh) {
                trends.addAll(newTrends);
            } else {
                refreshLayout.finishRefresh(true);
                trends=newTrends;
            }

            if(trends.size()==selectedTrends.size()){//选中的个数==list数据的总个数，顶部全选打钩图片显示红_对号
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            }else{//未全选时，显示红_空心
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            }

            // 从大图返回时，重新映射共享元素
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                @Override
                public void onMapSharedElements(@NonNull List<String> names, @NonNull Map<String, View> sharedElements) {
                    if (reenterBundle != null) {
                        if(clickedView==null){
                            return;
                        }
                        int position = reenterBundle.getInt("index", 0);
                        sharedElements.clear();
                        names.clear();
                        if(clickedView.getParent()==null||clickedView.getParent().getParent()==null)
                            return;
                        sharedElements.put(trends.get(clickedPosition).getDynamic_img().split("\\|")[position], clickedView);
                        reenterBundle = null;
                    }
                }
            });
            // The footer is shown on any page after the first, or when a first page came back full
            // (10 or more items).
            boolean withFooterView= false;
            if(pageNum!=1||(newTrends.size()>=10)){
                withFooterView=true;
            }

            // The loading view is shown unless this was the last page.
            showTrends(trends, isLoadMore, false,withFooterView,!isLastLoad);
        }else if(TextUtils.equals(addTag,tag)){
            // After a successful add, events 150 and 156 are posted on RxBus with an empty
            // payload, and the screen closes.
            ToastUtils.show("添加成功");
            RxBus.getDefault().post(150,"");
            RxBus.getDefault().post(156,"");
            finish();
        }
    }

    /**
     * Set by onActivityReenter and consumed by the exit shared-element callback.
     */
    private Bundle reenterBundle;
    private View clickedView;
    private int clickedPosition;

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Copies the returned extras so the exit callback can read the "index" the viewer was on.
        reenterBundle = new Bundle(data.getExtras());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // The label id is sent with every list request and with the add request.
        classLabelId=getIntent().getStringExtra("fenLeiId");
        titleBar.setTitleTv("批量添加");
        addPresenter=new TrendAddPresenter(addTag,this);
        listPresenter=new GetMyDynamicListRequest(loadTag,this);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new RefreshFooterView(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadPage(true,false);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        trendAdapter=new AddTrendListAdapter(this,this);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        trendRecyclerView.setHasFixedSize(false);
        trendRecyclerView.setLayoutManager(layoutManager);
        trendRecyclerView.setAdapter(trendAdapter);
        // Initial load of page 1, without search.
        loadPage(false,false);
    }

    @Override
    public void initListener() {
        // Each view is registered with this activity, so its clicks arrive in onItemClick.
        ClickUtils.setOnClick(titleBar.getLeftIv(),this);
        ClickUtils.setOnClick(checkNumTv,this);
        ClickUtils.setOnClick(addTv,this);
        ClickUtils.setOnClick(searchClearIv,this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the search box has text.
                if (s.length() > 0) {
                    searchClearIv.setVisibility(View.VISIBLE);
                } else {
                    searchClearIv.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Handles the keyboard search action. Empty text shows a toast. Otherwise the
                // keyboard is hidden, search mode is turned on and page 1 is reloaded. The action
                // is consumed either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    } else {
                        KeyboardUtils.hideKeyboard(searchEdit);
                        isSearching = true;
                        loadPage(false,false);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Assigns every view field. It must run before initView and initListener, which use these
        // fields.
        RxBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        trendRecyclerView = findViewById(R.id.trend_rv);
        emptyScrollView = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);
        titleBar=findViewById(R.id.public_title_fl);
        checkNumTv= findViewById(R.id.check_num_tv);
        addTv= findViewById(R.id.add_tv);
        searchLayout = findViewById(R.id.search_rl);
        searchEdit = findViewById(R.id.search_et);
        searchClearIv = findViewById(R.id.search_clear_iv);
        ShapeUtil.setShapeBackground(searchLayout, 0.0F, 0, 4, R.color.color_ffffff);
    }
}
