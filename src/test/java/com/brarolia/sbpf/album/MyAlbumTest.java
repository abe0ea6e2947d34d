/*
 * Drives My album and the screens it leads to under Robolectric. Each test seeds posts with
 * Album.post, opens a screen with Album.open and clicks through its views. It then waits with
 * Album.await for the answers before asserting on lists, toasts, dialogs and the posts Album
 * reports. The helpers album and detail return only once their screen has drawn its first data, so
 * each test starts from a loaded screen. addFromPicker is the picker flow shared by the two
 * editing tests. setUp signs in before each test and tearDown calls Album.closeAll after it.
 */
package com.brarolia.sbpf.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.Trend;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.activity.EditTrendActivity;
import com.brarolia.sbpf.ui.activity.MyPictureActivity;
import com.brarolia.sbpf.ui.activity.MyPictureDetailActivity;
import com.brarolia.sbpf.ui.activity.PhotoActivity;
import com.brarolia.sbpf.ui.activity.ReleaseActivity;
import com.brarolia.sbpf.ui.activity.TouchImageViewActivity;
import com.brarolia.sbpf.stubs.server.StubServer;
import com.brarolia.sbpf.ui.widget.TouchImageView;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.devio.takephoto.model.TImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * My album (MyPictureActivity), a post's detail, editing and forwarding it, and its pictures full screen, as the
 * signed-in VIP merchant against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumTest {

    /**
     * Signing in before each test lets every screen's requests run as a known account from the
     * start.
     */
    @Before
    public void setUp() throws Exception {
        Album.signIn();
    }

    @After
    public void tearDown() {
        Album.closeAll();
    }

    /**
     * Returns only once My album has drawn its first answer. With posts > 0 it waits until the
     * adapter holds exactly that many items, so a caller passing 10 while twelve posts exist waits
     * for a full first page, not for all twelve. With 0 it waits for the empty view's text
     * instead.
     */
    private static MyPictureActivity album(int posts) throws Exception {
        MyPictureActivity album = Album.open(MyPictureActivity.class, null);
        // an empty album has no items before its answer too: wait for its empty view then
        Album.await(() -> posts > 0 ? list(album).getAdapter().getItemCount() == posts
                : text(album, R.id.public_empty_view).length() > 0);
        return album;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.trend_rv);
    }

    /**
     * Reads the text of the view with this id inside the list's item at position; the cast means
     * the id must name a TextView, or a ClassCastException fails the test.
     */
    private static CharSequence text(RecyclerView list, int position, int id) {
        return ((TextView) Album.item(list, position, id)).getText();
    }

    private static CharSequence text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText();
    }

    /** Confirms the dialog on screen (BaseDialog's right button). */
    private static void confirm() throws Exception {
        Album.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_cancel));
    }

    /** Adds the gallery's second picture behind the post's one, through the add tile and the picker. */
    private static RecyclerView addFromPicker(EditTrendActivity edit) throws Exception {
        RecyclerView pictures = edit.findViewById(R.id.activity_release_trend_rv);
        // With one picture already on the post, position 1 is the add tile, not a picture.
        Album.click(Album.item(pictures, 1, R.id.public_image_view));
        // A one-element array lets the lambda below store the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] picker = new Intent[1];
        // The picker may start only after the click's work has run, so the test polls for the
        // started intent rather than reading it once.
        Album.await(() -> (picker[0] = shadowOf(edit).getNextStartedActivity()) != null);
        PhotoActivity photos = Album.open(PhotoActivity.class, picker[0]);
        ((GridView) photos.findViewById(R.id.grid_view_image_select)).performItemClick(null, 1, 1);
        Album.click(photos.findViewById(R.id.public_title_right));
        // Three items: the post's picture, the added one and the add tile behind them.
        Album.await(() -> pictures.getAdapter().getItemCount() == 3);
        return pictures;
    }

    /**
     * Opens a post's detail by tapping its title in the album list and starting the intent that
     * tap fired. It returns once either the name or the post's text has any characters, that is,
     * once the detail's answer has been drawn.
     */
    private static MyPictureDetailActivity detail(MyPictureActivity album, int position) throws Exception {
        Album.click(Album.item(list(album), position, R.id.title_tv));
        MyPictureDetailActivity detail = Album.open(MyPictureDetailActivity.class, shadowOf(album).getNextStartedActivity());
        Album.await(() -> text(detail, R.id.name_tv).length() + text(detail, R.id.id_source_textview).length() > 0);
        return detail;
    }

    @Test
    public void myPostsAreListedNewestFirstPageByPageAndFoundByTheirText() throws Exception {
        // Ten older posts plus two newer ones make twelve, more than the first page of ten, so the
        // list must page.
        for (int i = 0; i < 10; i++) {
            Album.post("旧款" + i, Album.png("o.png", 40, 40));
        }
        Album.post("红色连衣裙", Album.png("a.png", 40, 40));
        Album.post("白色衬衫", Album.png("b.png", 40, 40));
        // Only the first page of ten is loaded, newest first, so the two last posted lead it.
        MyPictureActivity album = album(10);
        assertEquals("白色衬衫", text(list(album), 0, R.id.title_tv));
        assertEquals("红色连衣裙", text(list(album), 1, R.id.title_tv));
        // a full first page leaves more to load; the short second page ends the list
        SmartRefreshLayout refresh = album.findViewById(R.id.myswiperefresh);
        // The footer's first child is taken to be its label; the cast fails if it is not a
        // TextView.
        TextView footer = (TextView) ((ViewGroup) refresh.getRefreshFooter().getView()).getChildAt(0);
        assertEquals("上拉加载更多", footer.getText());
        // Loads the second page, which carries the remaining two posts: 10 + 2 = 12.
        refresh.autoLoadMore();
        Album.await(() -> list(album).getAdapter().getItemCount() == 12);
        assertEquals(12, list(album).getAdapter().getItemCount());
        // contentEquals compares the characters of the CharSequence, since getText need not return
        // a String.
        Album.await(() -> "没有更多数据了".contentEquals(footer.getText()));
        assertEquals("没有更多数据了", footer.getText());

        EditText search = album.findViewById(R.id.search_et);
        search.setText("连衣裙");
        // Fires the keyboard's search action directly, as the search key would; only the one post
        // whose text contains the query remains.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Album.await(() -> list(album).getAdapter().getItemCount() == 1);
        assertEquals("红色连衣裙", text(list(album), 0, R.id.title_tv));
    }

    @Test
    public void aPostIsToppedRefreshedAndDeletedFromTheList() throws Exception {
        Album.post("旧款", Album.png("a.png", 40, 40));
        Album.post("新款", Album.png("b.png", 40, 40));
        MyPictureActivity album = album(2);

        // Tops the older post at position 1; the list reorders, so the wait looks for it at
        // position 0.
        Album.click(Album.item(list(album), 1, R.id.top_tv));
        Album.await(() -> "旧款".contentEquals(text(list(album), 0, R.id.title_tv)));
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消置顶", text(list(album), 0, R.id.top_tv));

        Album.click(Album.item(list(album), 0, R.id.refresh_tv));
        Album.await(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));

        // Delete asks for confirmation first, so the dialog it shows is confirmed before waiting
        // for the shorter list.
        Album.click(Album.item(list(album), 0, R.id.del_tv));
        confirm();
        Album.await(() -> list(album).getAdapter().getItemCount() == 1);
        assertTrue(ShadowToast.showedToast("删除成功"));
        // The posts Album reports are checked as well as the adapter, so the delete is seen beyond
        // the list itself.
        assertEquals("新款", Album.posts().get(0).getDynamic_title());
        assertEquals(1, Album.posts().size());
    }

    @Test
    public void aPostIsSharedThroughTheShareDialog() throws Exception {
        Album.post("分享的款", Album.png("a.png", 40, 40));
        MyPictureActivity album = album(1);
        Album.click(Album.item(list(album), 0, R.id.share_tv));
        // The share tap shows its dialog at once, so it is read without waiting.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());

        // WeChat chosen: the screen saves the post's pictures for it (its loading dialog, until it is done)
        Album.click(share.findViewById(R.id.share_wx));
        assertFalse(share.isShowing());
        Dialog saving = ShadowDialog.getLatestDialog();
        // assertNotSame shows the latest dialog is a new one, not the share dialog still reported
        // as latest.
        assertNotSame(share, saving);
        assertTrue(saving.isShowing());
        // The loading dialog closing marks the saving as finished.
        Album.await(() -> !saving.isShowing());
    }

    @Test
    public void theAddButtonPicksPicturesThatOpenANewPost() throws Exception {
        Album.gallery("g1.png", "g2.png");
        MyPictureActivity album = album(0);
        assertEquals(album.getString(R.string.no_trend), text(album, R.id.public_empty_view));

        Album.click(album.findViewById(R.id.picture_iv));
        Intent picker = shadowOf(album).getNextStartedActivity();
        // An empty album's add button lets up to nine pictures be picked, so the picker is asked
        // for nine.
        assertEquals(9, picker.getIntExtra("num", 0));
        PhotoActivity photos = Album.open(PhotoActivity.class, picker);
        GridView grid = photos.findViewById(R.id.grid_view_image_select);
        // Positions 1 and 2 are the two gallery pictures, after the camera tile at 0.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        Album.click(photos.findViewById(R.id.public_title_right));

        Intent[] release = new Intent[1];
        Album.await(() -> (release[0] = shadowOf(album).getNextStartedActivity()) != null);
        assertEquals(ReleaseActivity.class.getName(), release[0].getComponent().getClassName());
        // The extra is read as a Serializable and cast unchecked to the list of picked pictures.
        List<TImage> pictures = (List<TImage>) release[0].getSerializableExtra("list");
        assertEquals(2, pictures.size());
        // The first picked picture reaches the release screen with a non-empty compress path.
        assertTrue(pictures.get(0).getCompressPath().length() > 0);
    }

    @Test
    public void aPostsDetailIsToppedTakenDownAndDeleted() throws Exception {
        // Two pictures give the detail's picture list two items.
        Album.post("夏季新款", Album.png("a.png", 40, 40), Album.png("b.png", 40, 40));
        MyPictureDetailActivity detail = detail(album(1), 0);
        assertEquals("夏季新款", text(detail, R.id.id_source_textview));
        assertEquals(2, list(detail).getAdapter().getItemCount());

        Album.click(detail.findViewById(R.id.top_tv));
        Album.await(() -> "取消置顶".contentEquals(text(detail, R.id.top_tv)));
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());

        // Takedown asks for confirmation too.
        Album.click(detail.findViewById(R.id.downline_tv));
        confirm();
        Album.await(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the takedown the post is no longer among Album.posts, but the detail screen is
        // still open, so the delete below still acts on it.
        assertTrue(Album.posts().isEmpty());

        Album.click(detail.findViewById(R.id.del_tv));
        confirm();
        // Deleting from the detail closes the screen, so the test waits for it to finish instead
        // of for a list change.
        Album.await(detail::isFinishing);
        assertTrue(ShadowToast.showedToast("删除成功"));
    }

    @Test
    public void anEditedPostPreviewsAnAddedPictureAndOneWhosePictureCannotBeHadMayBeTriedAgain() throws Exception {
        Album.post("原来的文字", Album.png("a.png", 40, 40));
        // The same Trend object is reused further down, changed in memory and passed again to a
        // new edit screen.
        Trend mine = Album.posts().get(0);
        Album.gallery("g1.png");
        EditTrendActivity edit = Album.open(EditTrendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditTrendActivity.class).putExtra("trend", mine));
        RecyclerView pictures = addFromPicker(edit);
        // the added picture, full screen among those on the screen
        Album.click(Album.item(pictures, 1, R.id.public_image_view));
        Intent shown = shadowOf(edit).getNextStartedActivity();
        assertEquals(TouchImageViewActivity.class.getName(), shown.getComponent().getClassName());
        // images carries the pictures' paths joined by '|': two here, the kept one and the added
        // one, without the add tile.
        assertEquals(2, shown.getStringExtra("images").split("\\|").length);
        assertEquals(1, shown.getIntExtra("position", -1));

        // a post whose picture the server no longer has: saving and sharing fail, and the screen stays usable
        Album.closeAll();
        // Only the in-memory Trend changes; the new screen receives it through the intent extra.
        mine.setDynamic_img(mine.getDynamic_img() + ".gone");
        EditTrendActivity broken = Album.open(EditTrendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditTrendActivity.class).putExtra("trend", mine));
        // Saving needs the missing picture, so it fails, and the button being enabled again shows
        // the screen can retry.
        Album.click(broken.findViewById(R.id.btn));
        Album.await(() -> broken.findViewById(R.id.btn).isEnabled());
        assertTrue(broken.findViewById(R.id.btn).isEnabled());
        RxBus.getDefault().post(107, "");// the share dialog's WeChat choice
        Album.await(() -> "下载失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog shown for the download is dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myEditedPostIsSavedAndAnothersIsForwardedToMyAlbum() throws Exception {
        // The kept picture is 180 wide so it can be told apart from the added one in the saved
        // post.
        Album.post("原来的文字", Album.png("a.png", 180, 220));
        Album.gallery("g1.png");
        MyPictureDetailActivity detail = detail(album(1), 0);
        Album.click(detail.findViewById(R.id.edit_tv));
        EditTrendActivity edit = Album.open(EditTrendActivity.class, shadowOf(detail).getNextStartedActivity());
        // The button reads save for the signed-in merchant's own post and forward for another
        // merchant's, as checked further down.
        assertEquals("保存", text(edit, R.id.btn));
        ((EditText) edit.findViewById(R.id.edittext)).setText("改过的文字");
        addFromPicker(edit);
        Album.click(edit.findViewById(R.id.btn));
        Album.await(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Trend mine = Album.posts().get(0);
        assertEquals("改过的文字", mine.getDynamic_title());
        // kept, then added, as they stood on the screen
        String[] saved = mine.getDynamic_img().split("\\|");
        assertEquals(180, ImageIO.read(new URL(saved[0])).getWidth());
        // The second address holds the added picture, 50 wide against the kept 180, which proves
        // the order kept then added.
        assertEquals(50, ImageIO.read(new URL(saved[1])).getWidth());

        // another merchant's post, forwarded
        Album.as("8");
        Album.post("别家的新款", Album.png("c.png", 40, 40));
        Trend theirs = Album.posts().get(0);
        Album.as(Album.ME);
        EditTrendActivity forward = Album.open(EditTrendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditTrendActivity.class).putExtra("trend", theirs));
        assertEquals("转发至相册", text(forward, R.id.btn));
        Album.click(forward.findViewById(R.id.btn));
        Album.await(forward::isFinishing);
        List<Trend> posts = Album.posts();
        assertEquals(2, posts.size());
        // The forward is a new newest-first post of the signed-in merchant whose source id points
        // at the other merchant's post; two posts now exist.
        assertEquals(theirs.getId(), posts.get(0).getSource_dynamic_id());
        assertEquals("别家的新款", posts.get(0).getDynamic_title());
    }

    @Test
    public void aPostsPicturesAreViewedFullScreen() throws Exception {
        Album.post("两张图", Album.png("a.png", 40, 30), Album.png("b.png", 30, 40));
        MyPictureDetailActivity detail = detail(album(1), 0);
        // Tapping the second picture opens the viewer at position 1.
        Album.click(Album.item(list(detail), 1, R.id.item_detail_iv));
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", 0));

        TouchImageViewActivity pictures = Album.open(TouchImageViewActivity.class, open);
        ViewPager pager = pictures.findViewById(R.id.activity_touch_imageview_pager);
        Album.await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer starts at the tapped picture and counts from one, so it reads 2/2 and then
        // 1/2 after the switch to page 0.
        assertEquals("2/2", text(pictures, R.id.activity_touch_imageview_num));
        pager.setCurrentItem(0);
        assertEquals("1/2", text(pictures, R.id.activity_touch_imageview_num));

        // a double tap zooms the picture in, which then keeps a sideways drag from turning the page
        TouchImageView picture = (TouchImageView) pager.getChildAt(0);
        // Idling first lets the picture be laid out and fitted, so the baseline scale is the
        // fitted one.
        Album.idle();
        float fitted = picture.getScale();
        long t = SystemClock.uptimeMillis();
        // Four events 50 ms apart at the centre, alternating down and up, make two taps close
        // enough to count as a double tap.
        for (int i = 0; i < 4; i++) {
            picture.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    picture.getWidth() / 2f, picture.getHeight() / 2f, 0));
        }
        assertTrue(picture.getScale() > fitted);
        // Zoomed in at the centre, the picture can pan both ways, so it claims sideways drags that
        // the pager would otherwise take.
        assertTrue(picture.canScrollHorizontally(1) && picture.canScrollHorizontally(-1));

        Album.click(pictures.findViewById(R.id.close_iv));
        assertTrue(pictures.isFinishing());
        // Closing returns the index of the page shown, 0 after the switch above.
        assertEquals(0, shadowOf(pictures).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void aPictureThatCannotBeDownloadedAnyMoreIsNotSavedAndTheViewerSaysSo() throws Exception {
        Album.post("一张图", Album.png("a.png", 40, 30));
        // The post's single picture address is opened in the viewer directly.
        String url = Album.posts().get(0).getDynamic_img();
        TouchImageViewActivity pictures = Album.open(TouchImageViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TouchImageViewActivity.class).putExtra("images", url));
        Album.await(() -> ((ViewPager) pictures.findViewById(R.id.activity_touch_imageview_pager)).getAdapter() != null);
        // the picture on screen is gone from the server and from the cache
        StubServer.shared().serveFile(url.substring(url.lastIndexOf('/') + 1), null);
        // Glide's clearDiskCache must not run on the main thread, so it runs on its own thread and
        // the test joins it before going on.
        Thread clear = new Thread(() -> Glide.get(pictures).clearDiskCache());
        clear.start();
        clear.join();

        Album.click(pictures.findViewById(R.id.more_iv));
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.public_recyclerview_rv);
        // The dialog's list is measured and laid out by hand so its first item exists to be
        // clicked.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 1920);
        // The first menu entry starts the download of the picture on screen.
        Album.click(Album.item(menu, 0, R.id.item_dialog_recyclerview));
        Dialog loading = ShadowDialog.getLatestDialog();
        Album.await(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
        assertTrue(ShadowToast.showedToast("下载失败,请稍后再试"));
    }

    @Test
    public void theHeadOfAnothersPostOpensThatMerchantsHomepage() throws Exception {
        Album.as("8");
        Album.post("别家的新款", Album.png("c.png", 40, 40));
        // The other merchant's post id opens the detail directly through trendId instead of
        // through the album list.
        String theirs = Album.posts().get(0).getId();
        Album.as(Album.ME);
        MyPictureDetailActivity detail = Album.open(MyPictureDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPictureDetailActivity.class).putExtra("trendId", theirs));
        Album.await(() -> text(detail, R.id.name_tv).length() + text(detail, R.id.id_source_textview).length() > 0);
        Album.click(detail.findViewById(R.id.head_iv));
        // The head opens a screen whose url extra ends with the publisher's id, 8 here, not the
        // signed-in merchant's.
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").endsWith("user_id=8"));
    }
}
