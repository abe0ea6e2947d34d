/*
 * Screen listing the shop accounts under the stored main user id, ten per page with
 * pull-to-refresh and load-more, where one can be picked, added or unbound. List and delete
 * results return through postEvent, keyed by listTag and delAccountTag. RxBus codes link the
 * steps: the row menu dialog is built with 299, the code more() subscribes to, and more() opens a
 * confirm dialog built with 186, the code delAccount subscribes to. A delete success posts 185,
 * which refreshList subscribes to and which reloads from page 1. Picking an account posts 297 with
 * its user id for another subscriber.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.adapter.AccountListAdapter;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.BaseDialog;
import com.brarolia.sbpf.dialog.MoreActionDialog;
import com.brarolia.sbpf.dialog.RecyclerViewDialog;
import com.brarolia.sbpf.presenter.DeleteShopAccountRequest;
import com.brarolia.sbpf.presenter.ShopAccountListPresenter;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.SpUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.refresh.header.RefreshHeaderView;

import com.brarolia.sbpf.ui.widget.refresh.header.RefreshFooterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeAccountActivity2 extends CommonActivity implements OnRefreshListener {
    ImageView backIv;
    ImageView closeIv;
    ImageView titleMoreIv;
    TextView addTv;
    TextView titleTv;
    TextView hintTv;
    LinearLayout titleRightLl;


    SmartRefreshLayout refreshLayout;
    RecyclerView accountRv;
    RelativeLayout addAccountRl;


    AccountListAdapter accountAdapter;
    /**
     * Replaced by the server list on a first-page load and appended to on load-more, then
     * reordered so the main account is first.
     */
    List<UserInfo> accountList = new ArrayList<>();

    ShopAccountListPresenter listPresenter;

    /**
     * Set by a row or row-menu click. delAccount reads it, so a row menu must have been opened
     * before code 186 arrives.
     */
    private UserInfo selectedUser;
    private BaseDialog confirmDialog;

    DeleteShopAccountRequest delAccountPresenter;
    String delAccountTag = "DelShopAccountPresenter";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_account2;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    /**
     * Unregisters the RxBus subscriptions that were registered in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(addAccountRl, this);
        ClickUtils.setOnClick(backIv, this);
        ClickUtils.setOnClick(closeIv, this);
        ClickUtils.setOnClick(titleMoreIv, this);
    }

    @Override
    public void initData(Bundle bd) {
        applyStatusBar(true, true, findViewById(R.id.vStatusBar));

        // Registration enables the @RxSubscribe handlers for codes 185, 186 and 299.
        RxBus.getDefault().register(this);
        hintTv = findViewById(R.id.hint_tv);
        addTv = findViewById(R.id.add_tv);
        addAccountRl = findViewById(R.id.add_account_rl);
        accountRv = findViewById(R.id.account_rv);
        backIv = findViewById(R.id.back_iv);
        closeIv = findViewById(R.id.close_iv);
        titleMoreIv = findViewById(R.id.title_more_iv);
        titleTv = findViewById(R.id.title_tv);
        titleRightLl = findViewById(R.id.title_right_ll);

        titleTv.setText("切换商家账号");
        addTv.setText("添加商家账号");
        hintTv.setText("轻触头像以选择商家账号");
        ShapeUtil.setShapeBackground(titleRightLl, 1, R.color.color_20969696, 25, R.color.color_ffffff);

        delAccountPresenter = new DeleteShopAccountRequest(delAccountTag, this);
        // listTag is declared further down, but field initializers run before initData, so the
        // presenter receives its value.
        listPresenter = new ShopAccountListPresenter(listTag, this);
        refreshLayout = findViewById(R.id.myswiperefresh);
        ShapeUtil.setShapeBackground(addAccountRl, 0, 0, 6, R.color.color_ffffff);
        refreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new RefreshFooterView(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more passes isLoadMore true, which increments page before requesting.
                loadAccounts(true, false);
            }
        });
        refreshLayout.setOnRefreshListener(this);

        // The adapter receives the logged-in user id, or "0" when none is stored, the same key the
        // row click compares against.
        accountAdapter = new AccountListAdapter(this,this, (String) SpUtils.get("KEY_LOGIN_USERID", "0"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        accountRv.setHasFixedSize(false);
        accountRv.setLayoutManager(layoutManager);
        accountRv.setAdapter(accountAdapter);

        // The first load requests page 1.
        loadAccounts(false, false);
    }

    @Override
    public void showToast(String text) {
    }

    @Override
    public void initView() {

    }

    /**
     * The tag argument is ignored; the account deleted is whichever selectedUser was last set.
     */
    @RxSubscribe(code = 186, observeOnThread = EventThread.MAIN)
    public void delAccount(String tag) {
        delAccountPresenter.deleteShopAccount(selectedUser.getUserId());
    }

    @Override
    public void showConfirmDialog(String tag, String errCode, String text) {
        // A failed list load ends both the refresh and load-more animations as failed and hides
        // the list.
        if (TextUtils.equals(tag, listTag)) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHint(String tag) {
        // Only the load-more animation is ended here.
        if (TextUtils.equals(tag, listTag)) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadAccounts(false, false);
    }

    boolean hasMore;
    boolean noMoreData;

    @Override
    public void postEvent(String tag, Object data) {
        if (TextUtils.equals(tag, listTag)) {
            List<UserInfo> list = (List<UserInfo>) data;
            // An empty first page hides the list and stops. An empty load-more page decrements
            // page so the next load-more asks for the same page again. A null list returns, while
            // an empty list continues with nothing to add.
            if (list == null || list.isEmpty()) {
                if (!isLoadMore) {
                    refreshLayout.finishRefresh(true);
                    refreshLayout.setVisibility(View.GONE);
                    return;
                } else {
                    refreshLayout.finishLoadMore(true);
                    page--;
                    if (list == null) {
                        return;
                    }
                }
            }

            // Set only for load-more pages shorter than 10, e.g. page 2 returning 4 items gives
            // true. A short first page leaves it false.
            noMoreData = list != null && list.size() < 10 && isLoadMore;

            // All shown callers pass isRefreshing false, so this choice depends only on
            // isLoadMore.
            if (isLoadMore && !isRefreshing) {
                refreshLayout.finishLoadMore(0, true, noMoreData);
                accountList.addAll(list);
            } else {
                refreshLayout.finishRefresh(true);
                accountList = list;
            }

            // page 1 with 7 items gives false, while any page after 1 gives true.
            boolean canLoadMore = page != 1 || list.size() >= 10;//是否有更多数据

            // Every entry whose id equals the stored main user id is swapped to index 0, e.g. a
            // match at index 3 is exchanged with index 0.
            for (int i = 0; i < accountList.size(); i++) {
                if (TextUtils.equals(accountList.get(i).getUserId(), (CharSequence) SpUtils.get("KEY_MAIN_USER_ID", ""))) {
                    Collections.swap(accountList, i, 0);
                }
            }

            // The footer is enabled unless noMoreData, and isRefreshing is always passed as false.
            showAccounts(accountList, isLoadMore, false, canLoadMore, !noMoreData);

        } else if (TextUtils.equals(tag, delAccountTag)) {
            // Code 185 triggers refreshList on this screen, which reloads from page 1 so the
            // unbound account disappears.
            RxBus.getDefault().post(185, "");
            ToastUtils.show("解绑成功");
        }
    }

    @Override
    public void onItemClick(View v, Object data) {
        int vId = v.getId();
        if (vId == R.id.close_iv) {
            // Asks ActivityStack to finish WebViewActivity.
            ActivityStack.getInstance().finishActivity(WebViewActivity.class);
        } else if (vId == R.id.back_iv) {
            finish();
        } else if (vId == R.id.item_history_rl) {
            selectedUser = (UserInfo) data;
            if (TextUtils.equals(selectedUser.getUserId(), (CharSequence) SpUtils.get("KEY_LOGIN_USERID", "0"))) {
                ToastUtils.show("当前账号已登录,请选择其他账号进行登录");
                return;
            }
            RxBus.getDefault().post(297, selectedUser.getUserId());
        } else if (vId == R.id.add_account_rl) {
            Intent intent = new Intent(this, AddAccountActivity.class);
            startActivity(intent);
        } else if (vId == R.id.more_iv) {
            selectedUser = (UserInfo) data;
            showMoreMenu();
        } else if (vId == R.id.title_more_iv) {
            new MoreActionDialog(this).show();
        }
    }

    private void showMoreMenu() {
        String[] items = getResources().getStringArray(R.array.account_more);
        // 299 is the code more() subscribes to, so the dialog's choice comes back there as an
        // index.
        new RecyclerViewDialog(this, items, 4, 299).show();
    }

    @RxSubscribe(code = 299, observeOnThread = EventThread.MAIN)
    public void more(int index) {
        // Only index 0, the first entry of account_more, does anything: it asks for confirmation
        // before unbinding.
        if (index == 0) {
            showBaseDialog(186, getString(R.string.del_account_hint), getString(R.string.dialog_cancel),
                    getString(R.string.dialog_sure_del), "2");
        }
    }

    public void showBaseDialog(int what, String title, String no, String yes, Object tag) {
        // A new dialog is built only when none is showing, so repeated taps do not stack
        // confirmations.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new BaseDialog(this, what, title, no, yes, true);
            confirmDialog.setTag(tag);
            confirmDialog.setTitleVisibility(View.VISIBLE);
            confirmDialog.show();
        }
    }

    @RxSubscribe(code = 185, observeOnThread = EventThread.MAIN)
    public void refreshList(String msg) {
        onRefresh(refreshLayout);
    }

    String listTag = "GetShopAccountListPresenter";
    /**
     * 1-based page number sent with each request.
     */
    int page = 1;
    boolean isLoadMore = false;
    boolean isRefreshing = false;

    /**
     * Load-more increments page, a plain reload resets it to 1, and isRefreshing alone would keep
     * it. The request always asks for 10 items under the stored main user id (empty if none is
     * stored).
     */
    private void loadAccounts(boolean isLoadMore, boolean isRefreshing) {
        this.isLoadMore = isLoadMore;
        this.isRefreshing = isRefreshing;
        if (isLoadMore) {
            page += 1;
        } else if (!isRefreshing) {
            page = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "10");
        params.put("main_user_id", (String) SpUtils.get("KEY_MAIN_USER_ID", ""));
        listPresenter.load(params);
    }

    private void showAccounts(List<UserInfo> data, boolean isLoadMore, boolean isRefreshing, boolean hasMore, boolean isFooterEnable) {
        // Makes the list visible again after an empty result or an error has hidden it.
        refreshLayout.setVisibility(View.VISIBLE);
        accountAdapter.setData(data, isLoadMore, isRefreshing, hasMore, isFooterEnable);
    }
}
