/*
 * Drives the on-sale and taken-down screen under Robolectric against the shared stub server. Each
 * test starts from three posts by the signed-in merchant, opens the activity and finds a tab's
 * fragment page. It ticks rows, presses the batch button and confirms the dialog. It then checks
 * the server's lists through Screens.titles and the page's row count. Every test calls open before
 * touching the screen, because close tears down the controller that open stores.
 */
package com.brarolia.sbpf.category;

import static com.brarolia.sbpf.category.Screens.answer;
import static com.brarolia.sbpf.category.Screens.await;
import static com.brarolia.sbpf.category.Screens.call;
import static com.brarolia.sbpf.category.Screens.click;
import static com.brarolia.sbpf.category.Screens.post;
import static com.brarolia.sbpf.category.Screens.pullUp;
import static com.brarolia.sbpf.category.Screens.titles;
import static com.brarolia.sbpf.category.Screens.trendRow;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.h.trendupdown.TrendUpDownFragment;
import com.brarolia.sbpf.h.trendupdown.TrendUpDownFragment2;
import com.brarolia.sbpf.ui.activity.ShopManagerActivity;
import com.brarolia.sbpf.ui.activity.UpDownTrendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** 上下架（商品管理打开）：已上架页批量下架，已下架页批量上架、批量删除 */
@RunWith(RobolectricTestRunner.class)
public class UpDownTrendActivityTest {

    /**
     * Kept so close can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<UpDownTrendActivity> screen;
    private UpDownTrendActivity activity;
    /**
     * Ids of the first two posts, so a test can take them down through the server without going
     * through the screen.
     */
    private String white, black;

    /**
     * Screens.signIn resets the stub server before the three posts are made, so the on-sale tab
     * always starts with exactly 3 rows.
     */
    @Before
    public void signIn() throws Exception {
        Screens.signIn();
        white = post("白T恤");
        black = post("黑T恤");
        post("牛仔裤");
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    private void open() throws Exception {
        // setup runs create, start and resume, so the pager's fragments and their lists exist once
        // it returns.
        screen = Robolectric.buildActivity(UpDownTrendActivity.class).setup();
        activity = screen.get();
    }

    /** The page of the tab: its post list once loaded with this many posts. */
    private View page(Class<? extends Fragment> tab, int posts) throws Exception {
        // Looks only at the fragments the manager holds now, and takes the first of the tab's
        // class. Screens.await fails the test if the count never reaches posts. For example,
        // page(TrendUpDownFragment2.class, 3) returns once all three posts are listed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.trend_rv);
                await(() -> list.getAdapter().getItemCount() == posts);
                return f.getView();
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static void check(View page, String title) throws Exception {
        // Screens.click sleeps 510 ms first, so two ticks in a row are not dropped as one double
        // click.
        click(trendRow(page.findViewById(R.id.trend_rv), title).findViewById(R.id.check_iv));
    }

    private void showTakenDownTab() throws Exception {
        // Child 1 of the type layout is the taken-down tab, and the title check proves the switch
        // happened.
        click(((ViewGroup) activity.findViewById(R.id.activity_type_layout)).getChildAt(1));
        assertEquals("已下架", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
    }

    @Test
    public void twoPostsGoDownInOneBatchAndOneComesBack() throws Exception {
        open();
        View onSale = page(TrendUpDownFragment2.class, 3);
        check(onSale, "白T恤");
        check(onSale, "黑T恤");
        // Two ticked rows make the counter read 全选(2), so the batch holds exactly the two
        // T-shirts.
        assertEquals("全选(2)", ((TextView) onSale.findViewById(R.id.check_num_tv)).getText().toString());
        click(onSale.findViewById(R.id.add_tv));
        answer("确定");
        // Waits for both the server's list and the toast, since the batch request answers on
        // another thread.
        await(() -> titles(1).equals(Collections.singletonList("牛仔裤")) && "批量下架成功".equals(ShadowToast.getTextOfLatestToast()));
        // The on-sale page reloads itself after the batch, down to the 1 post left.
        page(TrendUpDownFragment2.class, 1);

        showTakenDownTab();
        View takenDown = page(TrendUpDownFragment.class, 2);
        check(takenDown, "白T恤");
        click(takenDown.findViewById(R.id.add_tv));
        answer("确定");
        await(() -> titles(2).equals(Collections.singletonList("黑T恤")) && "批量上架成功".equals(ShadowToast.getTextOfLatestToast()));
        // After 白T恤 comes back, the on-sale page lists 2 posts: 牛仔裤 and 白T恤.
        page(TrendUpDownFragment2.class, 2);
    }

    @Test
    public void theFirstTabShowsItsPageAgainAfterASwipeToTheSecond() throws Exception {
        open();
        ViewPager pager = activity.findViewById(R.id.vp);
        // A swipe must change the title just as a tab click does, and a click on tab 0 must bring
        // both the pager and the title back.
        pager.setCurrentItem(1);
        assertEquals("已下架", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
        click(((ViewGroup) activity.findViewById(R.id.activity_type_layout)).getChildAt(0));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("已上架", ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString());
    }

    @Test
    public void aTakenDownBatchIsDeletedAfterConfirming() throws Exception {
        // Takes the two T-shirts down before the screen opens. Their ids are joined with "|" as
        // the batch endpoint reads them.
        call("dynamicBatchUpperDown", "dynamic_id_str", white + "|" + black);
        ActivityController<ShopManagerActivity> console = Screens.console();
        // The console is opened first and seen at 3, so the later wait for 1 shows it follows the
        // deletion without being reopened.
        Screens.awaitTotal(console, 3);
        open();
        showTakenDownTab();
        View takenDown = page(TrendUpDownFragment.class, 2);
        // Clicking the counter itself selects every row, giving 全选(2).
        click(takenDown.findViewById(R.id.check_num_tv));
        assertEquals("全选(2)", ((TextView) takenDown.findViewById(R.id.check_num_tv)).getText().toString());
        click(takenDown.findViewById(R.id.del_tv));
        answer("确定");
        await(() -> titles(2).isEmpty());
        assertEquals("批量删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("牛仔裤"), titles(1));
        Screens.awaitTotal(console, 1);
        console.pause().stop().destroy();
    }

    @Test
    public void aBatchDoneIsNoLongerSelectedForTheNext() throws Exception {
        open();
        View onSale = page(TrendUpDownFragment2.class, 3);
        check(onSale, "白T恤");
        click(onSale.findViewById(R.id.add_tv));
        answer("确定");
        page(TrendUpDownFragment2.class, 2);
        // After a batch the counter falls back to plain 全选, with nothing ticked.
        assertEquals("全选", ((TextView) onSale.findViewById(R.id.check_num_tv)).getText().toString());
        showTakenDownTab();
        page(TrendUpDownFragment.class, 1);
        // Back to the on-sale tab. onSale still refers to the same page view, so it can be ticked
        // again.
        click(((ViewGroup) activity.findViewById(R.id.activity_type_layout)).getChildAt(0));

        check(onSale, "黑T恤");
        click(onSale.findViewById(R.id.add_tv));
        answer("确定");
        await(() -> titles(1).equals(Collections.singletonList("牛仔裤")));
        // Only 黑T恤 was ticked for the second batch, yet both T-shirts end up taken down, and each
        // is there once.
        assertEquals(Arrays.asList("白T恤", "黑T恤"), titles(2));
        page(TrendUpDownFragment.class, 2);
    }

    @Test
    public void eachTabListsItsNextPageOnAPullUp() throws Exception {
        // Taken down: the 2 T-shirts plus 衬衫0 to 衬衫8, which is 11. On sale: 牛仔裤 plus 衬衫9 to 衬衫19,
        // which is 12. At 10 per page, the on-sale tab goes from 10 to 12 rows and the taken-down
        // tab from 10 to 11.
        StringBuilder takenDown = new StringBuilder(white + "|" + black);
        for (int i = 0; i < 20; i++) {
            String id = post("衬衫" + i);
            if (i < 9) {
                takenDown.append('|').append(id);
            }
        }
        call("dynamicBatchUpperDown", "dynamic_id_str", takenDown.toString());
        open();
        pullUp(page(TrendUpDownFragment2.class, 10), 10, 12);
        showTakenDownTab();
        pullUp(page(TrendUpDownFragment.class, 10), 10, 11);
    }
}
