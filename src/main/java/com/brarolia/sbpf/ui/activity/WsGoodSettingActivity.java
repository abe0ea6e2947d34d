/*
 * Lists the goods held in AMTApplication's shared list, lets a row open a title-edit dialog, and
 * sends every item in one move request. Tapping move_tv maps each WSXCBean to a WSXCBeanBack,
 * serialises the list to JSON under the key "data", and calls MovePresenter.startMove behind a
 * non-cancelable progress dialog. The presenter answers through postEvent on success or
 * showConfirmDialog on error. Both end in notifyMoveResult, which posts 133 or 131 on RxBus, shows
 * the success count and clears the shared list, except error "10008", which shows NoNumberDialog
 * instead. initData builds the adapter that initView fills, so it must run first.
 */
package com.brarolia.sbpf.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.adapter.WsxcMoveAdapter;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.bean.MoveSucBean;
import com.brarolia.sbpf.bean.WSXCBean;
import com.brarolia.sbpf.bean.WSXCBeanBack;
import com.brarolia.sbpf.dialog.EditMoveTitleDialog;
import com.brarolia.sbpf.dialog.MoveSuccessDialog;
import com.brarolia.sbpf.dialog.MovingDialog;
import com.brarolia.sbpf.dialog.NoNumberDialog;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.presenter.MovePresenter;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WsGoodSettingActivity extends CommonActivity {
    PublicTitle titleBar;
    RecyclerView historyList;
    TextView moveButton;

    WsxcMoveAdapter adapter;
    /**
     * Passed to the presenter when it is created.
     */
    String tag = "MovePresenter";
    MovePresenter movePresenter;
    private MovingDialog movingDialog;
    private Map<String, String> params;
    private String jsonData;
    private ArrayList<WSXCBean> goodsList;
    private Handler handler;
    /**
     * Last success payload; it stays null if only errors arrived, which sends notifyMoveResult
     * down the 131 branch.
     */
    private MoveSucBean moveResult;
    int sentCount = 0;
    int successCount = 0;
    private boolean isMoving = false;

    private void notifyMoveResult() {
        // For example, success_count 3 posts 133, while 0 or no result posts 131.
        if (moveResult != null && moveResult.getSuccess_count() > 0) {
            RxBus.getDefault().post(133, "");
        } else {
            RxBus.getDefault().post(131, "");
        }
        movingDialog.dismiss();
        // After an error this shows whatever successCount holds, 0 until a success has set it.
        MoveSuccessDialog successDialog = new MoveSuccessDialog(this, successCount + "");
        successDialog.disableCancel();
        successDialog.showDialog();
        // The shared list is emptied once the result is reported.
        AMTApplication.clearWsxcBeans();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        movePresenter = new MovePresenter(tag, this);
        titleBar = findViewById(R.id.public_title_fl);
        historyList = findViewById(R.id.history_rv);
        moveButton = findViewById(R.id.move_tv);
        titleBar.setTitleTv("商品设置");
        adapter = new WsxcMoveAdapter(this, this);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setHasFixedSize(false);

        historyList.setAdapter(adapter);
        ShapeUtil.setShapeBackground(moveButton, 0f, 0, 6, R.color.color_1d1d1d);
        // Label count is the shared list size at this moment; for example 5 items gives "开始搬家(5)".
        moveButton.setText("开始搬家(" + AMTApplication.getWsxcBeans().size() + ")");
    }

    @Override
    public void initListener() {
        // Clicks arrive in onItemClick, which tells them apart by view id.
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(moveButton, this);
    }

    @Override
    public void onItemClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
            return;
        }

        if (id == R.id.move_tv) {
            ObjectMapper mapper = new ObjectMapper();
            movingDialog = new MovingDialog(this, 0);
            movingDialog.disableCancel();
            movingDialog.showDialog();
            params = new HashMap<String, String>();

            // Each bean maps photo to imgs, content to title and goods_id to goods_number.
            ArrayList<WSXCBean> wsxcBeans = AMTApplication.getWsxcBeans();
            ArrayList<WSXCBeanBack> backBeans = new ArrayList<>();
            for (int i = 0; i < wsxcBeans.size(); i++) {
                WSXCBeanBack beanBack = new WSXCBeanBack();
                beanBack.setImgs(wsxcBeans.get(i).getPhoto());
                beanBack.setTitle(wsxcBeans.get(i).getContent());
                beanBack.setGoods_number(wsxcBeans.get(i).getGoods_id());
                backBeans.add(beanBack);
            }
            // If serialisation throws, jsonData keeps its previous value, null the first time, and
            // the request is still sent.
            try {
                jsonData = mapper.writeValueAsString(backBeans);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            params.put("data", jsonData);
            movePresenter.startMove(params);
            return;
        }

        if (id == R.id.item_move) {
            // For item_move the adapter's object is the row position as an Integer.
            int pos = (Integer) obj;
            new EditMoveTitleDialog(this, pos).showDialog();
            return;
        }


    }

    @Override
    public void showToast(String value) {
    }

    @Override
    public void showHint(String tag) {

    }

    @Override
    public void showConfirmDialog(String tag, String errCode, String errMsg) {
        // Quota error "10008" drops the progress dialog and shows NoNumberDialog. Any other error
        // reports through notifyMoveResult, then resets successCount.
        if (TextUtils.equals(errCode, "10008")) {
            movingDialog.dismiss();
            new NoNumberDialog(this, 1).show();
        } else {
            notifyMoveResult();
            successCount = 0;
        }
    }

    @Override
    public void postEvent(String tag, Object obj) {
        // The count is copied before notifyMoveResult so the dialog shows it.
        moveResult = (MoveSucBean) obj;
        successCount = moveResult.getSuccess_count();
        notifyMoveResult();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ws_good_setting;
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
     * Redraws one row by position when event 132 arrives.
     */
    @RxSubscribe(code = 132, observeOnThread = EventThread.MAIN)
    public void refresh(int pos) {
        adapter.notifyItemChanged(pos);
    }


    @Override
    public void initView() {
        // Gives the adapter the shared goods list.
        adapter.setData(AMTApplication.getWsxcBeans());
    }
}
