/*
 * Lets the user pick one entry from either a sell-service list or a market list, and submits the
 * pick through SetShopRequest. The "type" intent extra decides which list is used. initView reads
 * the extras, builds both adapters and all three requests, shows one adapter and starts its list
 * load unless isDanBao is set. Each request answers through postEvent with its own tag. postEvent
 * routes list data into the matching adapter, or, after a save, posts an RxBus event and closes
 * the screen.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.adapter.MarketAdapter;
import com.brarolia.sbpf.adapter.SellServiceAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.GetMarketListRequest;
import com.brarolia.sbpf.presenter.GetSellServiceListRequest;
import com.brarolia.sbpf.presenter.SetShopRequest;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import java.util.List;

/**
 * 注  释：选择售后服务或市场导向
 */

public class ChoiceShopSettingActivity extends CommonActivity {

    PublicTitle publicTitle;
    RecyclerView recyclerView;
    SellServiceAdapter sellServiceAdapter;
    MarketAdapter marketListAdapter;
    GetSellServiceListRequest sellServicePresenter;
    GetMarketListRequest marketListPresenter;
    SetShopRequest shopSettingPresenter;
    /**
     * Each tag is passed to its request's constructor and compared again in postEvent, so a tag
     * changed in only one place leaves that request's result unhandled.
     */
    String sellServicePresenterTag="GetSellServiceListPresenter";
    String marketListPresenterTag="GetMarketListPresenter";
    String shopSettingPresenterTag = "ShopSetingPresenter";
    /**
     * Copied from the "type" extra in initView: 0 shows the sell-service list and any other value
     * shows the market list.
     */
    int type=0;
    boolean isDanBao = false;
    private String sellName;
    private String marketName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choice_shop_setting;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void onItemClick(View view, Object data) {
        switch (view.getId()) {
            case R.id.rl:
                String id = (String) data;
                if (type == 1) {
                    if(!isDanBao)
                    shopSettingPresenter.setShopSetting(id, "");
                } else {
                    if(!isDanBao)
                    shopSettingPresenter.setShopSetting("", id);
                }
                break;
            case R.id.public_title_left:
                finish();
                break;
        }
    }

    @Override
    public void showToast(String str) {

    }

    @Override
    public void showHint(String str) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void postEvent(String tag, Object data) {
        // List results go to the adapters as raw Lists with no element check. A save result shows
        // a toast, posts event code 190 when isDanBao is set or 109 otherwise, and then finishes.
        if (TextUtils.equals(tag, sellServicePresenterTag)) {
            List sellServiceBeans = (List) data;
            sellServiceAdapter.setData(sellServiceBeans);
        } else if (TextUtils.equals(tag, marketListPresenterTag)) {
            List marketBeans = (List) data;
            marketListAdapter.setData(marketBeans);
        } else if (TextUtils.equals(tag, shopSettingPresenterTag)) {
            ToastUtils.show("已选择");
            if (isDanBao) {
                RxBus.getDefault().post(190, "");
            } else {
                RxBus.getDefault().post(109, "");
            }
            finish();
        }
    }

    @Override
    public void initView() {
        // Missing extras leave type at 0 and isDanBao false, while sellName and marketName stay
        // null; the names are handed to the adapters' constructors.
        Intent intent=getIntent();
        type=intent.getIntExtra("type",0);
        sellName = intent.getStringExtra("sellName");
        marketName = intent.getStringExtra("marketName");
        isDanBao=intent.getBooleanExtra("isDk",false);
        sellServiceAdapter=new SellServiceAdapter(this,this, sellName);
        marketListAdapter=new MarketAdapter(this,this, marketName);
        sellServicePresenter=new GetSellServiceListRequest(sellServicePresenterTag,this);
        marketListPresenter=new GetMarketListRequest(marketListPresenterTag,this);
        shopSettingPresenter=new SetShopRequest(shopSettingPresenterTag,this);

        // publicTitle and recyclerView are assigned in initData, so it must have run before this
        // point or these calls throw NullPointerException.
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Only the list that is shown gets requested; with isDanBao set, no request runs and the
        // list keeps whatever the adapter starts with.
        if(type==0){
            publicTitle.setTitleTv("选择售后服务");
            recyclerView.setAdapter(sellServiceAdapter);
            if(!isDanBao)
            sellServicePresenter.getSellServiceList();
        }else{
            publicTitle.setTitleTv("选择市场导向");
            recyclerView.setAdapter(marketListAdapter);
            if(!isDanBao)
            marketListPresenter.getMarketList();
        }
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(publicTitle.getLeftIv(),this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        publicTitle= findViewById(R.id.public_title_fl);
        recyclerView=findViewById(R.id.list_rv);
    }
}
