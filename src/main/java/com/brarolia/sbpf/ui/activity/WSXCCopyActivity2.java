/*
 * Lists the user's saved album links in a pull-to-refresh list, ten per page, and lets the user
 * open, edit, delete or add them. Paging state (page, loadingMore, refreshing) is set in
 * requestLinks and read back in postEvent when GetLinkListRequest answers under linkListTag.
 * postEvent then either replaces or appends to linkList before handing it to the adapter. The menu
 * choice, the delete confirmation and the refresh after a delete travel over RxBus codes 181, 182
 * and 183, so the activity registers in initData and unregisters in onDestroy. selectedLink, set
 * when an item or its more button is tapped, is the link those later steps act on.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.adapter.WsUrlHistoryAdapter;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.RecyclerViewDialog;
import com.brarolia.sbpf.bean.WsUrlSearchBean2;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.presenter.DeleteLinkRequest;
import com.brarolia.sbpf.presenter.GetLinkListRequest;
import com.brarolia.sbpf.presenter.SupplyLinkRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.PublicTitle;
import com.brarolia.sbpf.ui.widget.refresh.header.RefreshHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brarolia.sbpf.ui.widget.refresh.header.RefreshFooterView;

public class WSXCCopyActivity2 extends CommonActivity implements OnRefreshListener {


    PublicTitle titleBar;
    RecyclerView historyList;
    SmartRefreshLayout refreshLayout;

    RelativeLayout addLinkLayout;


    WsUrlHistoryAdapter adapter;
    SupplyLinkRequest supplyPresenter;
    private BaseDialog confirmDialog;
    /**
     * Link last tapped; the edit, delete and open actions all read it, so delLink depends on a
     * more-button tap having set it first.
     */
    private WsUrlSearchBean2 selectedLink;
    DeleteLinkRequest deleteLinkPresenter;


    boolean hasData;
    boolean noMoreData;
    GetLinkListRequest linkListPresenter;
    /**
     * Rows shown in the adapter: replaced on a first load or refresh, appended to on load more.
     */
    List<WsUrlSearchBean2> linkList = new ArrayList<>();
    /**
     * Tags passed to each request object; results come back through postEvent, showConfirmDialog
     * and showHint carrying the same tag, which is how the callbacks tell the requests apart.
     */
    String supplyTag = "SupplyLinkPresenter";
    String deleteTag = "DelLinkPresenter";
    /**
     * Page number last requested, starting at 1.
     */
    int page = 1;
    boolean loadingMore = false;
    boolean refreshing = false;
    String linkListTag = "GetLinkListPresenter";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wsxccopy2;
    }


    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initView() {
        supplyPresenter = new SupplyLinkRequest(supplyTag, WSXCCopyActivity2.this);
    }

    @Override
    public void initListener() {
        // Uses titleBar and addLinkLayout, which are only looked up in initData, so initData must
        // have run before this.
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(addLinkLayout, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        deleteLinkPresenter = new DeleteLinkRequest(deleteTag, WSXCCopyActivity2.this);
        linkListPresenter = new GetLinkListRequest(linkListTag, WSXCCopyActivity2.this);
        // Registers the @RxSubscribe methods below for codes 181, 182 and 183.
        RxBus.getDefault().register(this);
        titleBar = findViewById(R.id.public_title_fl);
        historyList = findViewById(R.id.history_rv);
        refreshLayout = findViewById(R.id.myswiperefresh);
        this.addLinkLayout = findViewById(R.id.add_rl);
        titleBar.setTitleTv("微商相册链接");
        adapter = new WsUrlHistoryAdapter(this, this);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setHasFixedSize(false);
        historyList.setAdapter(adapter);
        ShapeUtil.setShapeBackground(this.addLinkLayout, 0.0F, 0, 6, R.color.color_ffffff);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new RefreshFooterView(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                requestLinks(true, false);
            }
        });
        refreshLayout.setOnRefreshListener(this);

        // First page load; its result ends up in postEvent.
        requestLinks(false, false);
    }

    /**
     * Moves the page cursor and asks for that page, ten items at a time. Load more advances the
     * page, a plain load resets it to 1, and a refresh keeps the current page. Both flags are
     * stored so postEvent can tell how to merge the answer.
     */
    private void requestLinks(boolean loadMore, boolean refresh) {
        this.loadingMore = loadMore;
        refreshing = refresh;
        if (loadMore) {
            page++;
        } else if (!refresh) {
            page = 1;
        }
        Map map = new HashMap();
        map.put("page", page + "");
        map.put("limit", "10");
        linkListPresenter.getLinkList(map);
    }


    /**
     * 加载历史链接
     */
    private void showLinks(List<WsUrlSearchBean2> links, boolean loadMore, boolean refresh, boolean hasMore, boolean canLoadMore) {
        this.refreshLayout.setVisibility(View.VISIBLE);
        this.adapter.setData(links, loadMore, refresh, hasMore, canLoadMore);
    }

    private void showMoreMenu() {
        String[] menuItems = getResources().getStringArray(R.array.link_more);
        // Code 181 makes the chosen menu index arrive in more(int) through RxBus.
        RecyclerViewDialog menu = new RecyclerViewDialog(this, menuItems, 4, 181);
        menu.show();
    }

    public void showConfirmDialog(int code, String title, String left, String right, Object tag) {
        // Only builds a new dialog when none is on screen, so repeated taps don't stack dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new BaseDialog(this, code, title, left, right, true);
            confirmDialog.setTag(tag);
            confirmDialog.setTitleVisibility(View.VISIBLE);
            confirmDialog.show();
        }
    }

    @Override
    public void onItemClick(View v, Object bean) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.more_iv) {
            selectedLink = (WsUrlSearchBean2) bean;
            showMoreMenu();
        } else if (id == R.id.item_history_rl) {
            selectedLink = (WsUrlSearchBean2) bean;
            // Reports the chosen URL, then opens it; the url and name extras are what
            // WSXCCopyWebActivity2 reads in initData.
            supplyPresenter.supplyLink(selectedLink.getUrl());
            Intent intent = new Intent(this, WSXCCopyWebActivity2.class);
            intent.putExtra("url", selectedLink.getUrl());
            intent.putExtra("name", selectedLink.getLink_name());
            startActivity(intent);
        } else if (id == R.id.add_rl) {
            CommonUtils.startActivity(this, EditLinkActivity.class, false);
        }
    }

    @Override
    public void showToast(String tag) {
    }

    /**
     * Fired by the confirm dialog opened with code 182; deletes selectedLink, and the success
     * answer arrives in postEvent under deleteTag.
     */
    @RxSubscribe(code = 182, observeOnThread = EventThread.MAIN)
    public void delLink(String tag) {
        deleteLinkPresenter.deleteLink(selectedLink.getId());
    }


    /**
     * For the list request, ends both the refresh and load-more animations as failed and hides the
     * list.
     */
    @Override
    public void showConfirmDialog(String tag, String code, String message) {
        if (TextUtils.equals(tag, linkListTag)) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            refreshLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void showHint(String tag) {
        // A hint for the list request only closes the load-more footer.
        if (TextUtils.equals(tag, linkListTag)) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh goes through the plain path, resetting to page 1 and replacing the list.
        requestLinks(false, false);
    }

    @Override
    public void postEvent(String tag, Object data) {
        if (TextUtils.equals(tag, linkListTag)) {
            List<WsUrlSearchBean2> links = (List<WsUrlSearchBean2>) data;
            // Empty result: on a first load or refresh the list is hidden. On load more the page
            // goes back one, so the next load-more asks for the same page again. A null list stops
            // here, while an empty one continues and is marked as the last page below.
            if (links == null || links.isEmpty()) {
                if (!loadingMore) {
                    refreshLayout.finishRefresh(true);
                    refreshLayout.setVisibility(View.GONE);
                    return;
                }
                refreshLayout.finishLoadMore(true);
                page--;
                if (links == null) {
                    return;
                }
            }
            //全部请求数据 是否请求完毕
            noMoreData = links != null && links.size() < 10 && loadingMore;
            if (loadingMore && !refreshing) {
                refreshLayout.finishLoadMore(0, true, noMoreData);
                linkList.addAll(links);
            } else {
                refreshLayout.finishRefresh(true);
                linkList = links;
            }
            //是否有更多数据需要加载
            boolean hasMore = page != 1 || links.size() >= 10;

            showLinks(linkList, loadingMore, false, hasMore, !noMoreData);
        } else if (TextUtils.equals(tag, deleteTag)) {
            // A successful delete posts 183, which refreshList turns into a reload from page 1.
            RxBus.getDefault().post(183, "");
        }
    }

    @RxSubscribe(code = 181, observeOnThread = EventThread.MAIN)
    public void more(int index) {
        // Index 0 opens the editor with the selected link. Index 1 asks for confirmation, and code
        // 182 routes a confirmed delete to delLink.
        if (index == 0) {
            Intent intent = new Intent(this, EditLinkActivity.class);
            intent.putExtra("bean", selectedLink);
            startActivity(intent);
        } else if (index == 1) {
            showConfirmDialog(182, getString(R.string.del_link_hint), getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        RxBus.getDefault().unregister(this);
    }

    @RxSubscribe(code = 183, observeOnThread = EventThread.MAIN)
    public void refreshList(String str) {
        onRefresh(refreshLayout);
    }
}
