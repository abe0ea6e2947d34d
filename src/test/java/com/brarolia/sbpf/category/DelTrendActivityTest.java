/*
 * Tests DelTrendActivity, the batch delete list, with three posts. A ShopManagerActivity console
 * stays open behind it, so its total can be checked as posts go. Rows are picked by title, add_tv
 * asks for confirmation, and answer presses a dialog button. close destroys the list screen before
 * the console.
 */
package com.brarolia.sbpf.category;

import static com.brarolia.sbpf.category.Screens.answer;
import static com.brarolia.sbpf.category.Screens.await;
import static com.brarolia.sbpf.category.Screens.click;
import static com.brarolia.sbpf.category.Screens.post;
import static com.brarolia.sbpf.category.Screens.pullDownThenUp;
import static com.brarolia.sbpf.category.Screens.titles;
import static com.brarolia.sbpf.category.Screens.trendRow;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.ui.activity.DelTrendActivity;
import com.brarolia.sbpf.ui.activity.ShopManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 批量删除（商品管理打开）：选中、确认后删除 */
@RunWith(RobolectricTestRunner.class)
public class DelTrendActivityTest {

    private ActivityController<ShopManagerActivity> console;
    private ActivityController<DelTrendActivity> screen;
    private DelTrendActivity activity;
    private RecyclerView list;
    private TextView checkAll;

    @Before
    public void openWithThreePosts() throws Exception {
        Screens.signIn();
        post("白T恤");
        post("黑T恤");
        post("牛仔裤");
        console = Screens.console();
        screen = Robolectric.buildActivity(DelTrendActivity.class).setup();
        activity = screen.get();
        list = activity.findViewById(R.id.trend_rv);
        checkAll = activity.findViewById(R.id.check_num_tv);
        await(() -> list.getAdapter().getItemCount() == 3);
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
        console.pause().stop().destroy();
    }

    @Test
    public void theCheckedPostsAreDeletedAfterConfirming() throws Exception {
        click(checkAll);
        // Select all checks all three posts; unchecking 黑T恤 then leaves two.
        assertEquals("全选(3)", checkAll.getText().toString());
        click(trendRow(list, "黑T恤").findViewById(R.id.check_iv));
        assertEquals("全选(2)", checkAll.getText().toString());
        // The console still counts all 3 before the delete is confirmed.
        Screens.awaitTotal(console, 3);

        click(activity.findViewById(R.id.add_tv));
        // Pressing 确定 deletes the two checked posts. Only 黑T恤 is then left in titles(1) and in the
        // list, the label drops back to plain 全选, and the console total falls to 1.
        answer("确定");
        await(() -> titles(1).equals(Arrays.asList("黑T恤")));
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("批量删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("全选", checkAll.getText().toString());
        Screens.awaitTotal(console, 1);
    }

    @Test
    public void nothingIsDeletedUncheckedOrWhenTheDialogIsCancelled() throws Exception {
        // With nothing checked, the button only shows a toast.
        click(activity.findViewById(R.id.add_tv));
        assertEquals("请选择要删除的动态", ShadowToast.getTextOfLatestToast());

        click(trendRow(list, "白T恤").findViewById(R.id.check_iv));
        click(activity.findViewById(R.id.add_tv));
        // Cancelling the dialog deletes nothing. The sleep gives any request time to land before
        // all 3 titles are counted.
        answer("取消");
        Thread.sleep(300);
        assertEquals(3, titles(1).size());
    }

    @Test
    public void aPullUpListsTheNextPage() throws Exception {
        pullDownThenUp(activity.getWindow().getDecorView());
    }
}
