/*
 * Checks BaseActivity's shared behaviour through PlainScreen, a subclass with empty hooks. The
 * test opens it, shows and dismisses the loading dialog, and then finishes it by class through
 * ActivityStack.
 */
package com.brarolia.sbpf.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.image.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * 最小的 BaseActivity 页面（第一版的页面都还缺自己的布局）
     */
    public static class PlainScreen extends BaseActivity {
        /**
         * Borrows the existing layout public_bottom_loading, so the activity has a view to
         * inflate.
         */
        @Override
        protected int getLayoutId() {
            return R.layout.public_bottom_loading;
        }

        @Override
        protected int getThemeId() {
            return 0;
        }

        @Override
        public void initData(Bundle bundle) {
        }

        @Override
        public void initView() {
        }

        @Override
        public void initListener() {
        }

        @Override
        public void onItemClick(View v, Object data) {
        }
    }

    @Test
    public void screenStartsShowsAndHidesItsLoadingDialogAndIsFinishedThroughTheStack() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();

        screen.showLoadingDialog(R.string.loading_hint, true);
        // The dialog is taken as the latest shown one right after the call, so it is the loading
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        screen.dismissLoadingDialog();
        assertFalse(dialog.isShowing());

        // Finishing by class reaches this screen only if BaseActivity put it on ActivityStack when
        // it was created; isFinishing confirms that it did.
        ActivityStack.getInstance().finishActivity(PlainScreen.class);
        assertTrue(screen.isFinishing());
    }
}
