/*
 * Tests FenLeiManagerActivity, the category list, with three categories made in the order 上衣, 裤子,
 * 鞋子. Gestures are fed as raw MotionEvents straight into the RecyclerView. Each result is checked
 * twice: in the rows, and in the order the server lists the categories. One test swipes a row open
 * and deletes it; the other drags the first row below the second and then tops the last one.
 */
package com.brarolia.sbpf.category;

import static com.brarolia.sbpf.category.Screens.await;
import static com.brarolia.sbpf.category.Screens.call;
import static com.brarolia.sbpf.category.Screens.category;
import static com.brarolia.sbpf.category.Screens.click;
import static com.brarolia.sbpf.category.Screens.row;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.ui.activity.FenLeiManagerActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** 分类管理：列表、拖动排序、置顶、侧滑删除 */
@RunWith(RobolectricTestRunner.class)
public class FenLeiManagerActivityTest {

    private ActivityController<FenLeiManagerActivity> screen;
    private RecyclerView list;

    @Before
    public void openWithThreeCategories() throws Exception {
        Screens.signIn();
        category("上衣");
        category("裤子");
        category("鞋子");
        screen = Robolectric.buildActivity(FenLeiManagerActivity.class).setup();
        list = screen.get().findViewById(R.id.fenlei_rv);
        await(() -> list.getAdapter().getItemCount() == 3);
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    /**
     * Reads category names in the order the server returns them, which is the order that dragging
     * and topping must persist.
     */
    private static List<String> serverOrder() throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonNode label : call("getDynamicClassLabelList", "user_id", Screens.USER)) {
            names.add(label.get("class_name").asText());
        }
        return names;
    }

    /**
     * Each event uses the same down time and event time, with no meta state. Idling the looper 100
     * ms afterwards lets the gesture's handlers run before the next event. The event is recycled
     * because obtain takes it from a pool.
     */
    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * A row's label reads as the name, four spaces and the post count in brackets.
     */
    private String name(int position) {
        return ((TextView) row(list, position).findViewById(R.id.name_tv)).getText().toString();
    }

    @Test
    public void theSwipeMenuDeletesACategoryAndTheListReloads() throws Exception {
        assertEquals("上衣    (0)", name(0));

        // the second row swiped to the left shows its menu
        View second = row(list, 1);
        // Swiping from x 250 to x 50 at the row's mid-height, in two moves, drags the row 200
        // pixels left to reveal its menu.
        float y = second.getTop() + second.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 250, y);
        touch(MotionEvent.ACTION_MOVE, 150, y);
        touch(MotionEvent.ACTION_MOVE, 50, y);
        touch(MotionEvent.ACTION_UP, 50, y);
        View delete = second.findViewById(R.id.tv_delete);
        // The menu is open when the delete button's right edge, less the row's scroll, lines up
        // with the row's right edge.
        assertEquals(second.getWidth(), delete.getRight() - second.getScrollX());

        click(delete);
        // After the delete, the list reloads to 2 rows. The server keeps 上衣 and 鞋子 in order, and
        // both rows are back at scroll 0.
        await(() -> list.getAdapter().getItemCount() == 2);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("上衣", "鞋子"), serverOrder());
        assertEquals("鞋子    (0)", name(1));
        assertEquals(0, row(list, 0).getScrollX()); // the rows rebound show closed
        assertEquals(0, row(list, 1).getScrollX());
    }

    @Test
    public void aDraggedOrToppedCategoryKeepsItsPlaceOnTheServer() throws Exception {
        // the first row dragged by its handle below the second, then let go
        View first = row(list, 0);
        View handle = first.findViewById(R.id.move_iv);
        // The drag starts at the middle of the move_iv handle and at the row's vertical centre;
        // step is one row height.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        float step = first.getHeight();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Six moves of 1.5 × i / 6 rows, a quarter row each, carry the finger 1.5 rows down. That
        // passes the second row's centre, so the first row swaps with the second.
        for (int i = 1; i <= 6; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y + step * 1.5f * i / 6);
        }
        touch(MotionEvent.ACTION_UP, x, y + step * 1.5f);
        // Letting go saves the new order, and the server lists 裤子, 上衣, 鞋子.
        await(() -> serverOrder().equals(Arrays.asList("裤子", "上衣", "鞋子")));

        // tv_top on the third row moves 鞋子 to the front, both on screen and on the server.
        click(row(list, 2).findViewById(R.id.tv_top));
        await(() -> "鞋子    (0)".equals(name(0)));
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("鞋子", "裤子", "上衣"), serverOrder());
    }
}
