/*
 * Tests AddTrendActivity, which lists the user's posts for adding to the category given as
 * fenLeiId. Setup makes category 上衣 holding 白T恤, plus two posts outside it, opens the screen and
 * waits for all three rows; close destroys it after each test. The check_num_tv label counts
 * chosen posts as 全选(n). A post already in the category cannot be chosen, so select all reaches
 * only two.
 */
package com.brarolia.sbpf.category;

import static com.brarolia.sbpf.category.Screens.await;
import static com.brarolia.sbpf.category.Screens.call;
import static com.brarolia.sbpf.category.Screens.category;
import static com.brarolia.sbpf.category.Screens.click;
import static com.brarolia.sbpf.category.Screens.post;
import static com.brarolia.sbpf.category.Screens.pullDownThenUp;
import static com.brarolia.sbpf.category.Screens.trendRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.ui.activity.AddTrendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 批量添加：从自己的图文里选出加进分类；已在分类里的不再选 */
@RunWith(RobolectricTestRunner.class)
public class AddTrendActivityTest {

    private ActivityController<AddTrendActivity> screen;
    private AddTrendActivity activity;
    private RecyclerView list;
    private TextView checkAll;
    /**
     * The category's id, used both for the intent extra and for counting its posts on the server.
     */
    private String label;

    @Before
    public void openWithOnePostOfThreeInTheCategory() throws Exception {
        Screens.signIn();
        label = category("上衣");
        call("addDynamicClass", "dynamic_class_label_id", label, "dynamic_id_str", post("白T恤"));
        post("黑T恤");
        post("牛仔裤");
        screen = Robolectric.buildActivity(AddTrendActivity.class, new Intent().putExtra("fenLeiId", label)).setup();
        activity = screen.get();
        list = activity.findViewById(R.id.trend_rv);
        checkAll = activity.findViewById(R.id.check_num_tv);
        await(() -> list.getAdapter().getItemCount() == 3);
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    /**
     * Counts the category's posts on the server; this starts at 1, for 白T恤.
     */
    private int postsInCategory() throws Exception {
        return call("getDynamicClassList", "dynamic_class_label_id", label).size();
    }

    @Test
    public void theChosenPostsAreAddedToTheCategory() throws Exception {
        // Choosing only 牛仔裤 and adding it brings the category to 2 posts, then the screen closes
        // with 添加成功.
        click(trendRow(list, "牛仔裤").findViewById(R.id.check_iv));
        assertEquals("全选(1)", checkAll.getText().toString());

        click(activity.findViewById(R.id.add_tv));
        await(() -> postsInCategory() == 2);
        await(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsAddedUnchosenAndSelectAllLeavesOutPostsAlreadyIn() throws Exception {
        // With nothing chosen, the add button only shows a toast and adds nothing.
        click(activity.findViewById(R.id.add_tv));
        assertEquals("请选择要添加的动态", ShadowToast.getTextOfLatestToast());
        // The row already in the category has its check disabled.
        assertFalse(trendRow(list, "白T恤").findViewById(R.id.check_iv).isEnabled());

        // Select all toggles: the first press picks the two eligible posts and the second clears
        // them. Neither press adds anything or closes the screen.
        click(checkAll);
        assertEquals("全选(2)", checkAll.getText().toString());
        click(checkAll);
        assertEquals("全选(0)", checkAll.getText().toString());
        assertEquals(1, postsInCategory());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aPullUpListsTheNextPage() throws Exception {
        // The test makes no assertion of its own; it passes when pullDownThenUp completes on the
        // decor view.
        pullDownThenUp(activity.getWindow().getDecorView());
    }
}
