/*
 * Shows the current user's categories in a draggable list and lets the user add, open, delete, pin
 * to top and reorder them. initData finds the views. initView then starts the list request,
 * registers with RxBus and attaches an ItemTouchHelper whose drags start from the adapter. Every
 * server call reports back through postEvent or showConfirmDialog under its own tag. Deletes, pins
 * and RxBus event 150 reload the whole list. Pinning and RxBus event 147 both send the complete id
 * order as JSON, and the topping flag tells their sort replies apart.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.adapter.SortableCategoryAdapter;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.bean.FenLei;
import com.brarolia.sbpf.bean.FenLeiAddSucBean;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.DelDynamicClassLabelRequest;
import com.brarolia.sbpf.presenter.GetDynamicClassLabelListRequest;
import com.brarolia.sbpf.presenter.SortDynamicClassLabelRequest;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.ui.widget.DragCallback;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.List;

public class FenLeiManagerActivity extends CommonActivity {


    PublicTitle titleBar;
    RelativeLayout addCategoryLayout;
    NestedScrollView emptyView;

    RecyclerView recyclerView;

    LinearLayout contentLayout ;

   SortableCategoryAdapter adapter;
   GetDynamicClassLabelListRequest listPresenter ;
   /**
    * Each tag string routes one presenter's result in postEvent and showConfirmDialog, so the
    * three must stay distinct.
    */
   String listTag ="GetFenLeiListPresenter";
    DelDynamicClassLabelRequest deletePresenter;
   String deleteTag ="DelFenLeiPresenter";

    SortDynamicClassLabelRequest sortPresenter;
    String sortTag = "SortFenLeiPresenter";


    /**
     * True while the last sort request came from pinning; drag sorts clear it, so their replies
     * neither show a toast nor reload.
     */
    boolean topping;

    /**
     * 分类列表
     */
    private List<FenLei> fenLeiList;
    /**
     * Always assigned the same list object as fenLeiList, so reordering through it reorders
     * fenLeiList itself.
     */
    private List<FenLei> workList;
    /**
     * Rebuilt for each sort request as one id-only bean per category, in list order.
     */
    private List<FenLeiAddSucBean> sortBeans = new ArrayList<>();

    /**
     * Used when a list load is empty or fails. INVISIBLE keeps the content's layout space while
     * the empty view shows, and the tag argument is not read.
     */
    public void showEmpty(String tag){
        contentLayout.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView , this);
    }




    /**
     * Dispatches on the clicked view id; for list rows, data is that row's FenLei.
     */
    @Override
    public void onItemClick(View v, Object data) {
        int vId = v.getId();
        if (R.id.public_title_left  == vId){
            finish();
        }else if (R.id.add_fenlei_rl  == vId){
            // Adding opens AddFenLeiActivity with no extra, while tapping a row passes that row's
            // FenLei as the "fenlei" extra.
            CommonUtils.startActivity(this , AddFenLeiActivity.class , false);
        }else if (vId == R.id.tv_delete){
            FenLei bean = (FenLei) data;
            // The delete and sort requests are created on first use and then reused.
            if (deletePresenter == null){
                deletePresenter = new DelDynamicClassLabelRequest(deleteTag , this);
            }
            deletePresenter.fetch( bean.getId());
        }else if (vId == R.id.tv_top){
            // Set before the search, so the sort reply is handled as a pin.
            topping = true;
            FenLei bean = (FenLei) data;
            workList = fenLeiList;
            int position = 0;
            // Finds the pinned row's index by id. A row that is already first returns without a
            // request, and if no id matches, position stays 0 and the move changes nothing.
            for (int i = 0; i < workList.size(); i++) {
                if (TextUtils.equals(workList.get(i).getId(), bean.getId())){
                   if (i == 0){
                       return;
                   }
                   position = i;
                }
            }
            // Moves the row to the front of the shared list; for example, ids [A,B,C] with C
            // pinned give position 2 and the order [C,A,B]. The adapter shows this after the
            // reload that follows success.
            workList.add(0, workList.remove(position));
            sortBeans = new ArrayList<>();
            for (int i = 0; i < workList.size(); i++) {
                FenLeiAddSucBean fenLeiAddSucBean = new FenLeiAddSucBean();
                fenLeiAddSucBean.setId(workList.get( i).getId());
                sortBeans.add(fenLeiAddSucBean);
            }
            ObjectMapper objectMapper = new ObjectMapper(); // 创建ObjectMapper实例
            String labelIdsJson = null;
            try {
                // Jackson serialises the id-only beans into a JSON array in list order, which is
                // sent as the whole new order.
                labelIdsJson = objectMapper.writeValueAsString(sortBeans);

            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            if (sortPresenter == null){
                sortPresenter = new SortDynamicClassLabelRequest( sortTag, this);
            }
            sortPresenter.sortDynamicClassLabel(labelIdsJson);
        }else if (vId == R.id.fenlei_rl){
            FenLei bean = (FenLei) data;
            Intent intent = new Intent(this, AddFenLeiActivity.class);
            intent.putExtra("fenlei", bean);
            startActivity(intent);
        }
    }

    @Override
    public void showConfirmDialog(String tag, String code, String desc) {
        ToastUtils.show(desc);
        // A failed list load switches to the empty view; failures with any other tag also go to
        // showToastText after the toast.
        if (TextUtils.equals(tag,listTag)){
            showEmpty(tag);
        }else {
            showToastText(desc);
        }
    }

    @Override
    public void postEvent(String tag, Object result) {
        if (TextUtils.equals(listTag,tag)){
            // The result is cast unchecked to List<FenLei>. A null or empty list shows the empty
            // view; otherwise the content shows and the adapter gets the new list.
            fenLeiList =(List<FenLei>) result;
            workList  =   fenLeiList;
            if (fenLeiList == null || fenLeiList.isEmpty()){
                showEmpty(tag);return;
            }else {
                contentLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
         adapter.setItems(fenLeiList);
            }

        }
        else if (TextUtils.equals(deleteTag,tag)){
            ToastUtils.show("删除成功");
            // After a delete, the whole list is fetched again instead of the row being removed
            // locally.
            listPresenter.getDynamicClassLabelList(AMTApplication.getUserInfo().getUserId());
        }
        else if (TextUtils.equals(sortTag,tag)){
            // Only pin sorts show a toast and reload; a drag sort's reply does nothing.
            if (topping){
                ToastUtils.show("置顶成功");
                listPresenter.getDynamicClassLabelList(AMTApplication.getUserInfo().getUserId());
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so this activity stops receiving RxBus events
        // once it is destroyed.
        RxBus.getDefault().unregister(this);
    }

    /**
     * RxBus event 150, delivered on the main thread, reloads the list for the current user.
     */
    @RxSubscribe(code = 150, observeOnThread = EventThread.MAIN)
    public void refresh(String msg) {
        listPresenter.getDynamicClassLabelList(AMTApplication.getUserInfo().getUserId());
    }


    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv() , this);
        ClickUtils.setOnClick(addCategoryLayout,this );
    }





    @Override
    public void initView() {
        // Reads recyclerView, so initData must have found the views first; the list result reaches
        // the adapter later through postEvent.
        listPresenter = new GetDynamicClassLabelListRequest(listTag, this);
        listPresenter.getDynamicClassLabelList(AMTApplication.getUserInfo().getUserId());
        RxBus.getDefault().register(this);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(lm);

        adapter = new SortableCategoryAdapter(this, this);
        recyclerView.setAdapter(adapter);



        // DragCallback gets the adapter so the ItemTouchHelper can move its rows. A drag begins
        // when the adapter calls onStartDrag, which hands the holder to startDrag.
        DragCallback callback = new DragCallback();
        callback.setAdapter(adapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setDragStartListener(new SortableCategoryAdapter.DragStartListener() {
            @Override
            public void onStartDrag(SortableCategoryAdapter.CategoryViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }
        });
    }

    @RxSubscribe(code = 147, observeOnThread = EventThread.MAIN)
    public void sort(String fromTo) {
        // Drag sorts clear topping, so the reply is not handled as a pin.
        topping = false;
        // The payload is "from,to" as two integers, such as "0,2"; a payload without a comma or
        // with non-numeric parts throws here.
        String[] positions = fromTo.split(",");
        int from = Integer.parseInt(positions[0]);
        int to = Integer.parseInt(positions[1]);

        // The order sent below is whatever fenLeiList holds when this event arrives.
        workList =   fenLeiList;
        String toId = workList.get(to).getId();
        String fromId = workList.get(from).getId();
        workList.get(from).setId(fromId);
        workList.get(to).setId(toId);

        sortBeans = new ArrayList<>();
        for (int i = 0; i < workList.size(); i++) {
            FenLeiAddSucBean fenLeiAddSucBean = new FenLeiAddSucBean();
            fenLeiAddSucBean.setId(workList.get( i).getId());
            sortBeans.add(fenLeiAddSucBean);
        }
        ObjectMapper objectMapper = new ObjectMapper(); // 创建ObjectMapper实例
        String labelIdsJson = null;
        try {
            labelIdsJson = objectMapper.writeValueAsString(sortBeans);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        if (sortPresenter == null){
            sortPresenter = new SortDynamicClassLabelRequest( sortTag, this);
        }
        sortPresenter.sortDynamicClassLabel(labelIdsJson);
    }

    @Override

    public void initData(Bundle savedInstanceState) {
        // initView and initListener both use these views, so this must run before them.
        titleBar = findViewById(R.id.public_title_fl);
        addCategoryLayout = findViewById(R.id.add_fenlei_rl);
        emptyView = findViewById(R.id.nestedscrollview_empty);
        recyclerView = findViewById(R.id.fenlei_rv);

        contentLayout = findViewById(R.id.content_ll);
        titleBar.setTitleTv("分类管理");

    }

    @Override
    public void showToast(String tag) {

    }

    @Override
    public void showHint(String tag) {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_fenlei_manager;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }
}
