/*
 * Adds lazy loading to BaseFragment. onLazyLoad fires on whichever comes second: onActivityCreated
 * or the first visible hint. Later visibility changes go to onVisible and onInvisible.
 */
package com.brarolia.sbpf.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class LazyFragment extends BaseFragment {
    private boolean firstVisible = true;
    private boolean firstHidden = true;
    public boolean prepared;
    public boolean lazyEnabled = false;
    private boolean initialized; // 初始化标志

    /**
     * 尝试执行懒加载，如果尚未初始化则不执行
     */
    private synchronized void tryLazyLoad() {
        // The first call only sets the flag, and any later call loads. For example, a visible hint
        // that arrives before the activity is created marks the fragment initialized, and
        // onActivityCreated then loads. A repeated onActivityCreated loads again.
        if (initialized) {
            onLazyLoad(); // 只有初始化后才执行懒加载
        } else {
            initialized = true; // 标记为已初始化
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazyLoad(); // 在Activity创建后尝试加载数据
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                tryLazyLoad(); // 首次可见时加载数据
            } else {
                onVisible(); // 再次可见时执行的操作
            }
        } else {
            // The first hidden hint goes to the empty onFirstHidden, so subclasses get no
            // onInvisible call for it.
            if (firstHidden) {
                firstHidden = false;
                onFirstHidden(); // 首次不可见时执行的操作
            } else {
                onInvisible(); // 再次不可见时执行的操作
            }
        }
    }

    private void onFirstHidden() {

    }

    // 可见操作
    protected abstract void onVisible();

    protected abstract void onLazyLoad();

    protected abstract void onInvisible();
}
