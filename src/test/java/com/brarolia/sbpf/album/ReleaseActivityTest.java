/*
 * Exercises the screen that publishes a post. open builds ReleaseActivity's intent from generated
 * pictures; the tests type text, tap publish and wait for a toast or for the screen to finish,
 * then check the posts Album reports. Other tests go through the add tile into PhotoActivity,
 * including a camera result written to the file the camera intent names, and drag pictures by
 * sending raw touch events to the RecyclerView. picture reads the screen's private imageList by
 * reflection; there an empty original path marks the add tile. setUp signs in, and tearDown closes
 * the screens and empties FileProvider's root cache.
 */
package com.brarolia.sbpf.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.ui.activity.PhotoActivity;
import com.brarolia.sbpf.ui.activity.ReleaseActivity;

import org.devio.takephoto.model.TImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Publishing a post (ReleaseActivity, opened by My album with the compressed pictures in "list") and the picture
 * rules it rests on: at most nine pictures, the add tile, reordering.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {

    @Before
    public void setUp() throws Exception {
        Album.signIn();
    }

    @After
    public void tearDown() throws Exception {
        Album.closeAll();
        // FileProvider keeps the folders of the first test that used it, and each test has its own
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, hence setAccessible; clearing it makes the next test's
        // FileProvider read its roots afresh.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Builds a ReleaseActivity from the given number of generated 60×40 pictures named p0.png,
     * p1.png and so on. With 0 the list extra is left out entirely, so the screen gets no list at
     * all rather than an empty one.
     */
    private static ReleaseActivity open(int pictures) throws Exception {
        ArrayList<TImage> list = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            // Each picture is wrapped as a TImage of type OTHER, taken from the generated file's
            // path.
            list.add(TImage.of(Album.png("p" + i + ".png", 60, 40).getPath(), TImage.FromType.OTHER));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseActivity.class);
        if (pictures > 0) {
            intent.putExtra("list", list);
        }
        return Album.open(ReleaseActivity.class, intent);
    }

    private static RecyclerView pictures(ReleaseActivity screen) {
        return screen.findViewById(R.id.activity_release_trend_rv);
    }

    @Test
    public void aPostWithTwoPicturesAndATextIsPublished() throws Exception {
        ReleaseActivity screen = open(2);
        ((EditText) screen.findViewById(R.id.edittext)).setText("新款连衣裙");
        Album.click(screen.findViewById(R.id.publish_tv));
        Album.await(screen::isFinishing);

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<Trend> posts = Album.posts();
        assertEquals(1, posts.size());
        assertEquals("新款连衣裙", posts.get(0).getDynamic_title());
        // The post's pictures are one string joined by '|', so two pictures give two parts.
        assertEquals(2, posts.get(0).getDynamic_img().split("\\|").length);
    }

    @Test
    public void aPublishTheServerRefusesMayBeSentAgain() throws Exception {
        ReleaseActivity screen = open(1);
        ((EditText) screen.findViewById(R.id.edittext)).setText("新款连衣裙");
        Album.as("0");// signed out: refused with another code than the monthly limit's
        Album.click(screen.findViewById(R.id.publish_tv));
        Album.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, publish is enabled again, so the same screen can send once more.
        assertTrue(screen.findViewById(R.id.publish_tv).isEnabled());

        Album.as(Album.ME);
        Album.click(screen.findViewById(R.id.publish_tv));
        Album.await(screen::isFinishing);
        assertEquals(1, Album.posts().size());
    }

    @Test
    public void aPostWithoutTextOrPicturesIsRefused() throws Exception {
        ReleaseActivity screen = open(0);
        // With neither text nor pictures the screen refuses before any request, so the toast is
        // read without waiting.
        Album.click(screen.findViewById(R.id.publish_tv));
        assertEquals("不能发布空的动态,说点什么吧~", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edittext)).setText("只有文字");
        // Text alone is refused as well: at least one picture is needed.
        Album.click(screen.findViewById(R.id.publish_tv));
        assertEquals("至少发布一张图片~", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(Album.posts().isEmpty());
    }

    @Test
    public void theAddTilesPicturesAndPhotoJoinThePostUpToNine() throws Exception {
        Album.gallery("g1.png", "g2.png", "g3.png");
        ReleaseActivity screen = open(6);
        // Six pictures plus the add tile: position 6 is the tile, whose original path is empty.
        assertEquals("", picture(screen, 6));

        Album.click(Album.item(pictures(screen), 6, R.id.public_image_view));
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The picker may take only 9 − 6 = 3 more.
        assertEquals(3, picker.getIntExtra("num", 0));
        PhotoActivity photos = Album.open(PhotoActivity.class, picker);
        GridView grid = photos.findViewById(R.id.grid_view_image_select);
        // Three gallery pictures plus the camera tile at position 0 make four cells.
        assertEquals(4, grid.getAdapter().getCount());
        // Picking position 2 before 1 gives the order g2 then g1 asserted below.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        // the camera tile: the device's camera answers with a photo written where it was asked to
        grid.performItemClick(null, 0, 0);
        Intent camera = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written into the temp folder of the external cache under the name the
        // camera intent asked for, as a camera app would.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(new File(photos.getExternalCacheDir(), "temp"), output.getLastPathSegment()));
        // RESULT_OK makes the taken photo the third pick, so the title counts 3 of 3.
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("完成(3/3)", ((TextView) photos.findViewById(R.id.public_title_right)).getText());
        // A fourth pick past the limit is refused with a toast.
        grid.performItemClick(null, 4, 4);
        assertEquals("最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        Album.click(photos.findViewById(R.id.public_title_right));
        assertTrue(photos.isFinishing());

        // nine pictures, in the order picked, and no add tile
        Album.await(() -> pictures(screen).getAdapter().getItemCount() == 9);
        assertTrue(picture(screen, 6).endsWith("g2.png"));
        assertTrue(picture(screen, 7).endsWith("g1.png"));
        assertTrue(picture(screen, 8).endsWith(output.getLastPathSegment()));

        // Removing one of nine pictures leaves eight and brings the add tile back at position 8,
        // so the count stays nine.
        Album.click(Album.item(pictures(screen), 0, R.id.public_image_view_cancel));
        assertEquals(9, pictures(screen).getAdapter().getItemCount());
        assertEquals("", picture(screen, 8));
    }

    @Test
    public void aPhotoTakenWhileThePickerIsRecreatedIsPicked() throws Exception {
        Album.gallery("g1.png");
        // The picker is built directly with num 3 and an rxBusCode, not from a release screen.
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("num", 3).putExtra("rxBusCode", 111)).setup();
        ((GridView) controller.get().findViewById(R.id.grid_view_image_select)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the system recreates the picker while the camera app is in front
        Bundle state = new Bundle();
        // The state is saved while the camera is pending, and a new controller is set up from it
        // with the same intent.
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(PhotoActivity.class, controller.getIntent()).setup(state);
        PhotoActivity photos = controller.get();
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(new File(photos.getExternalCacheDir(), "temp"), output.getLastPathSegment()));
        // The camera's result reaches the recreated picker with the first request code; a title of
        // 1/3 shows it still knows where the photo was written.
        shadowOf(photos).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals("完成(1/3)", ((TextView) photos.findViewById(R.id.public_title_right)).getText());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLongPressedPictureIsDraggedToAnotherPlaceButTheAddTileStays() throws Exception {
        ReleaseActivity screen = open(3);
        // Dragging 0 onto 1 swaps the first two pictures.
        drag(pictures(screen), 0, 1);
        assertTrue(picture(screen, 0).endsWith("p1.png"));
        assertTrue(picture(screen, 1).endsWith("p0.png"));

        // Dragging the add tile at 3 onto 2 moves nothing: the tile stays last.
        drag(pictures(screen), 3, 2);
        assertTrue(picture(screen, 2).endsWith("p2.png"));
        assertEquals("", picture(screen, 3));

        // the × removes the picture it now sits on
        Album.click(Album.item(pictures(screen), 1, R.id.public_image_view_cancel));
        // Position 1 held p0 after the swap, so p0 is removed and p1, p2 remain.
        assertTrue(picture(screen, 0).endsWith("p1.png"));
        assertTrue(picture(screen, 1).endsWith("p2.png"));
    }

    /**
     * Long-presses the item at from, drags it in four steps to the item at to, then lifts. The
     * item views are the parents of their image views, and their bounds within the list give the
     * touch coordinates.
     */
    private static void drag(RecyclerView list, int from, int to) {
        View source = Album.item(list, from, R.id.public_image_view);
        View target = Album.item(list, to, R.id.public_image_view);
        View fromItem = (View) source.getParent();
        View toItem = (View) target.getParent();
        float x = fromItem.getLeft() + fromItem.getWidth() / 2f, y = fromItem.getTop() + fromItem.getHeight() / 2f;
        // past the target's middle, so that the dragged picture's far edge passes the target's
        float tx = toItem.getLeft() + toItem.getWidth() * (to > from ? 0.75f : 0.25f), ty = toItem.getTop() + toItem.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a second of main-looper time lets the long-press timeout pass, so the drag has
        // begun before the first move.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 1; i <= 4; i++) {
            // Each step moves a further quarter of the way; at i = 2 the touch is midway between
            // start and target.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 4, y + (ty - y) * i / 4, 0));
            Album.idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Reads the original path at position from the screen's private imageList by reflection; the
     * add tile's entry gives "", which the tests compare against.
     */
    private static String picture(ReleaseActivity screen, int position) throws Exception {
        java.lang.reflect.Field field = ReleaseActivity.class.getDeclaredField("imageList");
        field.setAccessible(true);
        return ((List<TImage>) field.get(screen)).get(position).getOriginalPath();
    }
}
