/*
 * Base for the app's activities: onCreate sets the window format and theme, then calls the
 * subclass hooks in a fixed order (getLayoutId, initData, initView, initListener) and registers
 * the activity with ActivityStack. onDestroy removes it from ActivityStack and clears input-method
 * references to it. The class also creates one loading dialog and one progress dialog on demand
 * and caches them. Each is shown only while the activity is not finishing, and its field is
 * cleared after a dismiss so the next show builds a new one. BaseFragment casts its host to this
 * class to reach these dialogs and toasts.
 */
package com.brarolia.sbpf.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.dialog.LoadingDialogFactory;
import com.brarolia.sbpf.dialog.SearchLoadingDialogFactory;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.StatusBarUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.listener.ItemClickListener;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.lang.reflect.Field;

public abstract class BaseActivity extends RxAppCompatActivity implements ItemClickListener {

    /**
     * Null until the first showLoadingDialog call and again after a successful dismiss. While it
     * is non-null the cached dialog is reused as is, so the hint and cancelable arguments of later
     * calls are ignored.
     */
    Dialog loadingDialog = null;
    Dialog progressDialog = null;

    /**
     * 清除InputMethodManager中仍指向本Activity的View引用，避免内存泄漏
     *
     * @param context
     */
    private static void clearInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Reads each named private field of the InputMethodManager by reflection. A field is set
        // to null only when it holds a View created with this context. A View from another context
        // ends the loop, so the remaining names are not checked. A missing field or an access
        // failure is caught for that name only, printed, and the loop moves on.
        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String fieldName : fieldNames) {
            try {
                Field field = imm.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object fieldObj = field.get(imm);
                if (fieldObj != null && fieldObj instanceof View) {
                    View fieldView = (View) fieldObj;
                    if (fieldView.getContext() == context) {
                        field.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while the activity is finishing. The isShowing check keeps repeated calls from
     * showing the same dialog twice.
     */
    public void showLoadingDialog(int hintResId, boolean isCancelable) {
        if (!this.isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogFactory.createLoadingDialog(this, hintResId, isCancelable);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void showToastResource(int stringId) {
        ToastUtils.show(stringId);
    }

    public void showToastText(String text) {
        ToastUtils.show(text);
    }

    /**
     * The field is cleared only after dismiss succeeds. A dismiss failure is swallowed and leaves
     * the old dialog cached. While the activity is finishing, nothing is dismissed or cleared.
     */
    public void dismissProgressDialog() {
        if (!this.isFinishing() && progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Throwable err) {

            }
        }
    }

    /**
     * Mirrors dismissProgressDialog for the loading dialog: the field is cleared only after a
     * successful dismiss, so the next show creates a new dialog.
     */
    public void dismissLoadingDialog() {
        if (!this.isFinishing() && loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Throwable err) {

            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // getThemeId is read and setTheme applied before super.onCreate, because the theme has to
        // be in place before the window content is created.
        int themeId = getThemeId();
        this.setTheme(themeId == 0 ? R.style.AppTheme : R.style.CustomActivityDialogStyle);
        super.onCreate(savedInstanceState);

        StatusBarUtil.setupWindow(this);
        StatusBarUtil.setupStatusBar(this);

        // The layout is set before the hooks run, so initData, initView and initListener can all
        // find views. initData runs first, so initView can build on data it has already loaded.
        setContentView(getLayoutId());
        initData(savedInstanceState);
        initView();
        initListener();
        // Registration happens only after every hook returns, so an exception in a hook leaves the
        // activity out of ActivityStack.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        // Runs before super.onDestroy and compares against this activity only, so views that
        // belong to other activities are left in place.
        clearInputMethodLeak(this);
        super.onDestroy();

    }

    public abstract void initView();

    public abstract void initListener();

    public UserInfo getUserInfo() {
        UserInfo userInfo = AMTApplication.getUserInfo();
        // Returns null both when no user is stored and when the stored user's id is empty. For
        // example, a user whose id is "" makes the condition false, so the method returns null.
        return userInfo == null || (!TextUtils.isEmpty(userInfo.getUserId())) ? userInfo : null;
    }

    public abstract void initData(Bundle bundle);

    /**
     * 设置Activity的布局的ID
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 优先于 布局设置 调用 用于设置Activity的主题
     *
     * @return 0 则用默认样式 其他值则使用 R.style.CustomActivityDialogStyle 样式
     */
    protected abstract int getThemeId();

    /**
     * When statusBar is set, this makes the status bar translucent on API 21 and above. On every
     * API level it then sets view's height to the status bar height plus dp2px(20), so view must
     * already have layout params. Both Boolean arguments are unboxed and must not be null.
     */
    public void applyStatusBar(Boolean statusBar, Boolean lightMode, View view) {
        if (statusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setTranslucentStatus(this);

                getWindow().setBackgroundDrawable(null);
            }

            view.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this) + ScreenUtils.dp2px(20.0F);
        }
        if (lightMode) {
            StatusBarUtil.setLightStatusBar(this, true);
        }


    }

    /**
     * Uses the same caching as showLoadingDialog, but with its own field and the search-loading
     * factory, so both dialogs can be up at the same time.
     */
    public void showProgressDialog(int hintStringId, boolean isCancelable) {
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = SearchLoadingDialogFactory.createSearchLoadingDialog(this, hintStringId, isCancelable);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}
