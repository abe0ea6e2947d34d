/*
 * Two-tab screen that pairs an XTabLayout with a ViewPager. Each tab has an inflated custom title
 * view and a fragment page, with TrendUpDownFragment2 first and TrendUpDownFragment second.
 * initView uses the views that initData looks up, so initData has to run first. Swiping a page
 * selects the matching tab, tapping a tab moves the pager, and both paths call updateTabStyle to
 * highlight the active tab and set the title bar text.
 */
package com.brarolia.sbpf.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.pager.FragmentTabAdapter;
import com.brarolia.sbpf.h.trendupdown.TrendUpDownFragment;
import com.brarolia.sbpf.h.trendupdown.TrendUpDownFragment2;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.widget.PublicTitle;

public class UpDownTrendActivity extends CommonActivity {

    XTabLayout tabLayout;
    ViewPager pager;
    TextView firstTabText, secondTabText;
    FragmentTabAdapter pagerAdapter;
    PublicTitle titleBar;

    /**
     * Labels used both as the tab text and as each fragment's "catename" argument.
     */
    String[] tabTitles = new String[2];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_updown_trend;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initView() {
        RxBus.getDefault().register(this);
        tabTitles[0] = "已上架";
        tabTitles[1] = "已下架";
        // Pages are added in the same order as the tabs, so a tab index equals a pager index.
        pagerAdapter = new FragmentTabAdapter(this, pager);
        XTabLayout.Tab tab = tabLayout.newTab();
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab_main, null);
        firstTabText = view.findViewById(R.id.title_tv);
        tab.setCustomView(view);
        firstTabText.setText(tabTitles[0]);
        tabLayout.addTab(tab);
        Bundle bundle = new Bundle();
        bundle.putString("catename", tabTitles[0]);
        // These one-based "position" values (1 and 2) are fragment arguments and differ from the
        // zero-based pager indices.
        bundle.putInt("position", 1);
        pagerAdapter.addPage(TrendUpDownFragment2.class, bundle);


        XTabLayout.Tab tab2 = tabLayout.newTab();
        View view2 = LayoutInflater.from(this).inflate(R.layout.item_tab_main, null);
        secondTabText = view2.findViewById(R.id.title_tv);
        tab2.setCustomView(view2);
        secondTabText.setText(tabTitles[1]);
        tabLayout.addTab(tab2);
        Bundle bundle2 = new Bundle();
        bundle2.putString("catename", tabTitles[1]);
        bundle2.putInt("position", 2);
        pagerAdapter.addPage(TrendUpDownFragment.class, bundle2);
        // Sets the initial styling and title for the first tab, because no listener is attached
        // yet.
        updateTabStyle(0);
        pager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pager.setCurrentItem(position);
                // Selecting the tab keeps the indicator in step with swipes; the tab listener then
                // calls setCurrentItem on the page that is already current.
                tabLayout.getTabAt(position).select();
                updateTabStyle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Tab 0 maps to page 0 and tab 1 to page 1; any other position is ignored.
                if (tab.getPosition() == 0) {
                    pager.setCurrentItem(0);
                    updateTabStyle(0);
                } else if (tab.getPosition() == 1) {
                    updateTabStyle(1);
                    pager.setCurrentItem(1);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }

        });
    }

    /**
     * The active tab gets red bold text with the underline drawable, and the other tab gets dark
     * text with the transparent drawable; the title bar shows the active label. Positions other
     * than 0 and 1 change nothing, and both tabs keep a text size of 14.
     */
    private void updateTabStyle(int position) {
        if (position == 0) {
            titleBar.setTitleTv("已上架");
            firstTabText.setTextColor(getResources().getColor(R.color.color_f44c4c));
            firstTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trend_title_bg);
            firstTabText.getPaint().setFakeBoldText(true);
            firstTabText.setTextSize(14);
            secondTabText.setTextColor(getResources().getColor(R.color.color_222222));
            secondTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trend_title_bg_trans);
            secondTabText.getPaint().setFakeBoldText(false);
            secondTabText.setTextSize(14);
        } else if (position == 1) {
            titleBar.setTitleTv("已下架");
            firstTabText.setTextColor(getResources().getColor(R.color.color_222222));
            firstTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trend_title_bg_trans);
            firstTabText.getPaint().setFakeBoldText(false);
            firstTabText.setTextSize(14);
            secondTabText.setTextColor(getResources().getColor(R.color.color_f44c4c));
            secondTabText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trend_title_bg);
            secondTabText.getPaint().setFakeBoldText(true);
            secondTabText.setTextSize(14);
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        tabLayout = findViewById(R.id.activity_type_layout);
        pager = findViewById(R.id.vp);
        titleBar = findViewById(R.id.public_title_fl);
        // The title bar is initialised here, before initListener reads its left icon.
        titleBar.init();
    }

    @Override
    public void onItemClick(View view, Object data) {
        // The title bar's back arrow closes the screen.
        switch (view.getId()) {
            case R.id.public_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * The remaining callbacks required by CommonActivity do nothing on this screen.
     */
    @Override
    public void showToast(String msg) {
    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
    }

    @Override
    public void showHint(String msg) {
    }

    @Override
    public void postEvent(String tag, Object data) {
    }
}
