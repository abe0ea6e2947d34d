/*
 * Base for the app's fragments. The root view is inflated once and kept for the life of the
 * instance, and initViews runs only on that first inflation. initData and then initListener run
 * from onActivityCreated. The dialog and toast helpers forward to the host activity, which must be
 * a BaseActivity, and do nothing while the fragment is not added. applyStatusBar repeats
 * BaseActivity's logic against the host activity.
 */
package com.brarolia.sbpf.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.StatusBarUtil;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment implements UiCallback, ItemClickListener {

    View rootView;
    AppCompatActivity parentActivity;

    /**
     * The isAdded check keeps getActivity from returning null here. The cast throws if the host is
     * not a BaseActivity.
     */
    public void dismissLoadingDialog() {
        if (isAdded())
            ((BaseActivity) getActivity()).dismissLoadingDialog();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView precedes onActivityCreated, so initData and initListener can use the views
        // prepared in initViews.
        initData();
        initListener();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached rootView is returned on later calls, so initViews runs once per fragment
        // instance and sees only the first savedInstanceState.
        if (rootView == null) {
            rootView=inflater.inflate(getLayoutId(), container,false);
            initViews(rootView, savedInstanceState);
        }
        return rootView;
    }

    /**
     * @param statusBar true后续处理状态栏
     */
    public void applyStatusBar(Boolean statusBar, Boolean lightMode, View view) {
        // Needs an attached host activity, and view must already have layout params. Neither
        // Boolean argument may be null.
        if (statusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setTranslucentStatus(getActivity());

                getActivity().getWindow().setBackgroundDrawable(null);
            }

            view.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getActivity()) + ScreenUtils.dp2px(20.0F);
        }
        if (lightMode) {
            StatusBarUtil.setLightStatusBar(getActivity(), true);
        }


    }


    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initViews(View view, Bundle savedInstanceState);


    public void showLoadingDialog(int hintResId, boolean isCancelable) {
        if (isAdded())
            ((BaseActivity) getActivity()).showLoadingDialog(hintResId, isCancelable);
    }

    public void showToastResource(int stringId) {
        if (isAdded())
            ((BaseActivity) getActivity()).showToastResource(stringId);
    }

    public void showToastText(String text) {
        if (isAdded())
            ((BaseActivity) getActivity()).showToastText(text);
    }


}
