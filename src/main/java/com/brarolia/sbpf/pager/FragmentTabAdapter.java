/*
 * Pager adapter that builds each page's fragment from a stored class and argument Bundle. The
 * constructor attaches the adapter to the given ViewPager, and addPage appends an entry and
 * notifies the pager. Page titles come from the "catename" string in each page's arguments.
 */
package com.brarolia.sbpf.pager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    static final class PageEntry {
        private final Class<?> fragmentClass;
        private final Bundle arguments;

        PageEntry(Class<?> fragmentClass, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }

    private final Context context;


    private final ArrayList<PageEntry> pages = new ArrayList<>();
    private final ViewPager viewPager;

    public FragmentTabAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        context = activity;
        viewPager = pager;
        viewPager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null when the page has no arguments or its arguments hold no catename entry.
        return pages.get(position).arguments != null ? pages.get(position).arguments.getString("catename") : null;
    }

    @Override
    public Fragment getItem(int position) {
        PageEntry info = pages.get(position);
        // Builds a new fragment by class name. FragmentPagerAdapter asks for one only when its
        // manager holds no fragment for that position yet.
        return Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
    }

    public void addPage(Class<?> fragmentClass, Bundle arguments) {
        PageEntry info = new PageEntry(fragmentClass, arguments);
        // Pages can only be appended, so the positions of earlier pages never change.
        pages.add(info);
        notifyDataSetChanged();
    }
}
