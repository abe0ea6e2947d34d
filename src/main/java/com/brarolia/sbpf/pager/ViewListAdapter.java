/*
 * Pager adapter over a fixed list of prebuilt views, where each page's key object is the view
 * itself. The view at selectedIndex gets the transition name "shareNames" for a shared-element
 * transition.
 */
package com.brarolia.sbpf.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListAdapter extends PagerAdapter {
    private int selectedIndex;
    private List<View> views;

    public ViewListAdapter(List<View> views, int selectedIndex) {
        this.views = views;

        this.selectedIndex = selectedIndex;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
// 销毁view容器
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view=views.get(position);
        ViewGroup parent=(ViewGroup)view.getParent();
        // A view that still has a parent makes addView throw, so it is detached from any earlier
        // container first.
        if (parent!=null){
            parent.removeView(view);
        }
// 创建view容器
        container.addView(views.get(position));
        // 选中页设置共享元素过渡名
        if (selectedIndex==position){
            ViewCompat.setTransitionName(view,"shareNames");
        }
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
// 判断对象与view是否相等
        return view == object;
    }

}
