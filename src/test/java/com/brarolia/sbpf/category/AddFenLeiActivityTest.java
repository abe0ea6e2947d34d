/*
 * Tests AddFenLeiActivity, the category editor, checking results on the server through
 * Screens.call. A new category needs both a name and a cover before it saves, and once saved it
 * leads on to AddTrendActivity with its id. An existing category, passed in as the fenlei extra,
 * keeps its cover, can be renamed and can have posts taken out. Each test signs in first and opens
 * the screen through open, and close runs the controller down to destroy afterwards. await polls
 * because the server results appear later than the click.
 */
package com.brarolia.sbpf.category;

import static com.brarolia.sbpf.category.Screens.await;
import static com.brarolia.sbpf.category.Screens.call;
import static com.brarolia.sbpf.category.Screens.click;
import static com.brarolia.sbpf.category.Screens.post;
import static com.brarolia.sbpf.category.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.FenLei;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.activity.AddFenLeiActivity;
import com.brarolia.sbpf.ui.activity.AddTrendActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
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
import java.util.Collections;

/** 设置分类：新建（名称和封面都要有）、改名、添加图文、移出图文 */
@RunWith(RobolectricTestRunner.class)
public class AddFenLeiActivityTest {

    /**
     * Kept as a controller rather than the activity, so close can pause, stop and destroy it.
     */
    private ActivityController<AddFenLeiActivity> screen;

    @Before
    public void signIn() throws Exception {
        Screens.signIn();
    }

    @After
    public void close() {
        // Relies on open having run in the test, since open is what sets screen.
        screen.pause().stop().destroy();
    }

    /**
     * A null fenLei opens the screen for a new category; a FenLei opens it to edit that category.
     */
    private AddFenLeiActivity open(FenLei fenLei) {
        screen = Robolectric.buildActivity(AddFenLeiActivity.class, new Intent().putExtra("fenlei", fenLei)).setup();
        return screen.get();
    }

    /**
     * Lists Screens.USER's categories on the server, so the asserted sizes count only that user's
     * categories.
     */
    private static JsonNode categories() throws Exception {
        return call("getDynamicClassLabelList", "user_id", Screens.USER);
    }

    /**
     * Builds a TImage for a PNG file, with the compress path set to the same file, and posts it in
     * a TResult on RxBus under code 148, as a picked cover comes back. Idling the looper delivers
     * it, so the screen holds a cover before saving.
     */
    private static void pickCover() throws Exception {
        TImage image = TImage.of(Screens.png().getPath(), TImage.FromType.OTHER);
        image.setCompressPath(image.getOriginalPath());
        RxBus.getDefault().post(148, TResult.of(new ArrayList<>(Collections.singletonList(image))));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewCategoryWithNameAndCoverIsSavedThenGetsPosts() throws Exception {
        AddFenLeiActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.name_et)).setText("外套");
        pickCover();

        // The title bar's right button saves, and the server then lists one category with the
        // typed name and a non-empty cover.
        click(activity.findViewById(R.id.public_title_right));
        await(() -> categories().size() == 1);
        assertEquals("外套", categories().get(0).get("class_name").asText());
        assertFalse(categories().get(0).get("cover_img").asText().isEmpty());
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // After the save, add_trend_rl opens AddTrendActivity with the new category's server id as
        // fenLeiId.
        click(activity.findViewById(R.id.add_trend_rl));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTrendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(categories().get(0).get("id").asText(), next.getStringExtra("fenLeiId"));
    }

    @Test
    public void aCategoryIsNotSavedWithoutANameOrWithoutACover() throws Exception {
        AddFenLeiActivity activity = open(null);
        // The name is checked before the cover, so with neither set the toast asks for the name.
        click(activity.findViewById(R.id.public_title_right));
        assertEquals("请设置分类名称", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.name_et)).setText("   ");
        // A name of only spaces counts as no name, and the add-posts button runs the same check as
        // save.
        click(activity.findViewById(R.id.add_trend_rl));
        assertEquals("请设置分类名称", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.name_et)).setText("外套");
        // With a name but no cover, the save is refused and nothing reaches the server.
        click(activity.findViewById(R.id.public_title_right));
        assertEquals("请设置分类图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, categories().size());
    }

    @Test
    public void anEditedCategoryKeepsItsCoverTakesANewNameAndLetsPostsGo() throws Exception {
        // Seeds a category with a cover and adds two posts to it in one call, their ids joined by
        // |.
        String id = Screens.categoryWithCover("上衣");
        call("addDynamicClass", "dynamic_class_label_id", id, "dynamic_id_str", post("白T恤") + "|" + post("黑T恤"));
        // The editor opens on the category read back from the server, converted to FenLei by
        // Jackson.
        AddFenLeiActivity activity = open(new ObjectMapper().treeToValue(categories().get(0), FenLei.class));
        TextView count = activity.findViewById(R.id.trend_num_tv);
        // The count reads 图文(2) once the screen has loaded the category's two posts.
        await(() -> "图文(2)".equals(count.getText().toString()));

        EditText name = activity.findViewById(R.id.name_et);
        assertEquals("上衣", name.getText().toString());
        name.setText("短袖");
        click(activity.findViewById(R.id.public_title_right));
        // The rename saves over the category, so the first listed class_name becomes 短袖.
        await(() -> "短袖".equals(categories().get(0).get("class_name").asText()));

        RecyclerView trends = activity.findViewById(R.id.trend_rv);
        // tv_delete on the first post row takes that post out of the category. The count drops to
        // 1, and the server's dynamic_count follows.
        click(row(trends, 0).findViewById(R.id.tv_delete));
        await(() -> "图文(1)".equals(count.getText().toString()));
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, categories().get(0).get("dynamic_count").asInt());
    }
}
