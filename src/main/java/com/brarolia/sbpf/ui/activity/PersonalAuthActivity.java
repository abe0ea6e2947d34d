/*
 * Runs the personal identity verification screen: the user enters a real name and ID number and
 * supplies front and back ID card photos, which are checked and submitted through
 * PersonalAuthPresenter. When opened with isSubmit true, it first loads the earlier submission
 * through AuthDetailPresenter, shows its review status and prefills the form, and lets the saved
 * server image URLs stand in for photos that are not retaken. Photos arrive over RxBus: the dialog
 * choice reaches takeResult under code 218, the picker result is re-posted as a File under 220,
 * and getPhotoSuc stores it on the side chosen by photoSide. Presenters report back through
 * postEvent and showConfirmDialog, matched by their tag strings.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.AuthDetailBean;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.InputFilterUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.presenter.AuthDetailPresenter;
import com.brarolia.sbpf.presenter.PersonalAuthPresenter;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.MoreActionDialog;
import com.brarolia.sbpf.dialog.TakePhotoDialog;
import com.brarolia.sbpf.photo.PhotoPicker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.devio.takephoto.model.TResult;

public class PersonalAuthActivity extends CommonActivity {
    PhotoPicker photoHelper;
    /**
     * Locally picked photos; they stay null until getPhotoSuc sets them, and null means the saved
     * server image, if any, is reused on submit.
     */
    File frontFile, backFile;
    ImageView backIv, closeIv, titleMoreIv, leftIv, rightIv;
    TextView titleTv, hintTv, submitBtn;
    LinearLayout titleRightLl;
    EditText nameEt, idEt;
    PersonalAuthPresenter uploadPresenter;
    AuthDetailPresenter detailPresenter;
    /**
     * Card side the next picked photo belongs to: 1 for the front shown in leftIv, 2 for the back
     * in rightIv; set by the click on each image before the photo dialog opens.
     */
    int photoSide = 1;
    /**
     * Passed to each presenter and compared in postEvent and showConfirmDialog to tell which
     * request a callback answers.
     */
    String uploadTag = "PersonalAuthPresenter", detailTag = "AuthDetailPresenter";
    /**
     * Read from the isSubmit intent extra in initView; true means an earlier submission exists and
     * its details are fetched.
     */
    boolean submitted = false;
    /**
     * Maps each upload field name to a server image URL, or to an empty string when the local file
     * must be sent; initData fills it with exactly two keys and later puts only replace them, so
     * its size stays 2, which the submit code uses to know when all files are ready.
     */
    LinkedHashMap<String, String> imageFields = new LinkedHashMap<>();

    /**
     *  身份证号校验
     */
    private boolean isValidIdCard(String idNumber) {
        // 正则表达式验证
        String idCardPattern = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        // The first alternative accepts 18 characters: a six-digit prefix not starting with 0, a
        // four-digit year starting 18, 19 or 20, month 01-12, a day, three digits and a final
        // digit or X; the second accepts exactly 15 digits with a two-digit year.
        if (idNumber.matches(idCardPattern)) {
            // 如果是18位证件号码，进行校验码（最后一位）是否正确验证
            if (idNumber.length() == 18) {
                try {
                    char[] charArray = idNumber.toCharArray();
                    // Each of the first 17 digits is multiplied by its weight and sum % 11 indexes
                    // validateCode; for example a sum of 200 gives 200 % 11 = 2, so the last
                    // character must be X or x, since both sides are upper-cased before comparing.
                    int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                    String[] validateCode = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
                    int sum = 0;
                    for (int i = 0; i < 17; i++) {
                        sum += Integer.parseInt(String.valueOf(charArray[i])) * weights[i];
                    }
                    char validateChar = charArray[17]; // 校验码（第18位）
                    String expectedCode = validateCode[sum % 11];
                    return expectedCode.toUpperCase().equals(String.valueOf(validateChar).toUpperCase());
                } catch (Exception e) {
                    // Any parse failure on the first 17 characters counts as invalid instead of
                    // propagating.
                    e.printStackTrace();
                    return false;
                }
            }
            return true; // 15位身份证号码不验证校验码
        }
        return false;
    }

    /**
     * Locks or unlocks both text fields and both photo views together, so photos cannot be changed
     * while the form is locked.
     */
    private void setInputEnabled(boolean enabled) {
        nameEt.setEnabled(enabled);
        idEt.setEnabled(enabled);
        leftIv.setEnabled(enabled);
        rightIv.setEnabled(enabled);
    }

    /**
     * The 218 given to the dialog is the same RxBus code takeResult subscribes to.
     */
    private void showPhotoDialog() {
        new TakePhotoDialog(this, 218).show();
    }

    /**
     * Handles every click wired in initListener; for the submit button the checks run in order and
     * stop at the first failing one, so one toast is shown per tap.
     */
    @Override
    public void onItemClick(View view, Object obj) {
        int id = view.getId();
        if (id == R.id.btn) {
            String name = nameEt.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("\u8bf7\u586b\u5199\u771f\u5b9e\u59d3\u540d");
                return;
            }

            String idNo = idEt.getText().toString();
            if (TextUtils.isEmpty(idNo)) {
                ToastUtils.show("\u8bf7\u586b\u5199\u8eab\u4efd\u8bc1\u53f7");
                return;
            }

            if (!isValidIdCard(idNo)) {
                ToastUtils.show("\u8eab\u4efd\u8bc1\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
                return;
            }

            // A missing new photo is only an error when there is no earlier submission; with
            // authDetail loaded the saved image can be reused.
            if (frontFile == null && authDetail == null) {
                ToastUtils.show("\u8bf7\u4e0a\u4f20\u8eab\u4efd\u8bc1\u6b63\u9762\u7167\u7247");
                return;
            }

            if (backFile == null && authDetail == null) {
                ToastUtils.show("\u8bf7\u4e0a\u4f20\u8eab\u4efd\u8bc1\u53cd\u9762\u7167\u7247");
                return;
            }

            // The saved URL is reused only when no new photo was picked and the URL is non-empty;
            // otherwise the empty value marks that the local file is sent for this side.
            if (frontFile == null && authDetail != null && !TextUtils.isEmpty(authDetail.getIdentity_img_front())) {
                imageFields.put("identity_img_front", authDetail.getIdentity_img_front());
            } else {
                imageFields.put("identity_img_front", "");
            }

            if (backFile == null && authDetail != null && !TextUtils.isEmpty(authDetail.getIdentity_img_contrary())) {
                imageFields.put("identity_img_contrary", authDetail.getIdentity_img_contrary());
            } else {
                imageFields.put("identity_img_contrary", "");
            }

            // The loading dialog and disabled button are undone by a failed image below or by
            // showConfirmDialog for uploadTag.
            showLoadingDialog(R.string.loading_hint, false);
            submitBtn.setEnabled(false);
            Map<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("real_name", name);
            params.put("identity_id", idNo);

            // Collects one File per image field in imageFields order; submitAuth runs once this
            // map reaches imageFields.size(), from whichever branch fills it last.
            LinkedHashMap<String, File> files = new LinkedHashMap<>();
            for (Map.Entry<String, String> item : imageFields.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                if (!TextUtils.isEmpty(value)) {
                    // Saved server images are downloaded on a new thread and delivered on the main
                    // thread, and the subscription is dropped if the activity is destroyed first.
                    // Example: front picked locally, back reused from a URL; the loop adds the
                    // front file (size 1) and starts the download, and the callback adding the
                    // back file brings the size to 2 and submits.
                    if (value.startsWith("http")) {
                        Observable.just(value).map(new Function<String, File>() {
                            @Override
                            public File apply(String url) {
                                File cacheFile = ImageLoader.getInstance().downloadFile(url);
                                // RxJava 2 does not allow a null item from map, so a failed
                                // download becomes a File with an empty path, which does not exist
                                // and falls into the error branch below.
                                return cacheFile == null ? new File("") : cacheFile;
                            }
                        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File cacheFile) {
                                        // Restores the button and dialog and shows an error;
                                        // nothing is submitted, because files cannot reach full
                                        // size without this entry.
                                        if (cacheFile == null || !cacheFile.exists()) {
                                            PersonalAuthActivity.this.submitBtn.setEnabled(true);
                                            PersonalAuthActivity.this.dismissLoadingDialog();
                                            showToastResource(R.string.base_info_error_img_hint2);
                                        } else {
                                            files.put(key, cacheFile);
                                            if (files.size() == imageFields.size()) {
                                                uploadPresenter.submitAuth(files, params);
                                            }
                                        }
                                    }
                                });
                    } else {
                        // A non-empty value that is not an http URL cannot be used, so the submit
                        // is abandoned with the same error.
                        submitBtn.setEnabled(true);
                        dismissLoadingDialog();
                        showToastResource(R.string.base_info_error_img_hint2);
                    }
                } else {
                    // An empty value means the picked local file is sent for that side.
                    if (TextUtils.equals(key, "identity_img_front")) {
                        files.put(key, frontFile);
                    }

                    if (TextUtils.equals(key, "identity_img_contrary")) {
                        files.put(key, backFile);
                    }

                    // When both sides are local, the second iteration reaches size 2 and submits
                    // synchronously inside this loop.
                    if (files.size() == imageFields.size()) {
                        uploadPresenter.submitAuth(files, params);
                    }
                }
            }
        } else if (id == R.id.left_iv) {
            // Sizes the picker to the target view and enables aspect cropping before the source
            // dialog opens; photoSide tells getPhotoSuc where the result goes.
            photoSide = 1;
            photoHelper.setMaxSize(leftIv.getWidth(), leftIv.getHeight());
            photoHelper.setAspectCrop(true);
            showPhotoDialog();
        } else if (id == R.id.right_iv) {
            photoSide = 2;
            photoHelper.setMaxSize(rightIv.getWidth(), rightIv.getHeight());
            photoHelper.setAspectCrop(true);
            showPhotoDialog();
        } else if (id == R.id.close_iv) {
            // Unlike back_iv, which finishes only this activity, close_iv asks ActivityStack to
            // finish WebViewActivity.
            ActivityStack.getInstance().finishActivity(WebViewActivity.class);
        } else if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.title_more_iv) {
            new MoreActionDialog(this).show();
        }
    }

    /**
     * Earlier submission set by postEvent from the detail request; stays null for a first
     * submission, which makes both photos required.
     */
    private AuthDetailBean authDetail;

    /**
     * For the upload request it undoes the loading state set on submit so the user can retry; for
     * any tag the message is shown.
     */
    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        if (TextUtils.equals(uploadTag, tag)) {
            dismissLoadingDialog();
            submitBtn.setEnabled(true);
        }
        ToastUtils.show(msg);
    }

    /**
     * Both this and getPhotoSuc(TResult) subscribe to code 219, with different parameter types;
     * this one shows the message as given.
     */
    @RxSubscribe(code = 219, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String errorMsg) {
        //获取照片失败
        ToastUtils.show(errorMsg);
    }

    /**
     * Shows the File re-posted under code 220 at once as a bitmap, then also hands it to
     * ImageLoader with that side's placeholder; photoSide picks the side, and any other value
     * drops the photo. If the file cannot be opened the exception is swallowed before either file
     * field changes.
     */
    @RxSubscribe(code = 220, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(File file) {
        //获取照片成功
        try {
            FileInputStream fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            if (photoSide == 1) {
                frontFile = file;
                leftIv.setImageBitmap(bitmap);
                ImageLoader.getInstance().loadPlaceholderImage(leftIv, file, R.mipmap.sfz_pic01);
            } else if (photoSide == 2) {
                backFile = file;
                rightIv.setImageBitmap(bitmap);
                ImageLoader.getInstance().loadPlaceholderImage(rightIv, file, R.mipmap.sfz_pic02);
            }
            fis.close();
        } catch (Exception e) {
        }
    }

    /**
     * Presenter toasts and hints are ignored here; messages reach the user through
     * showConfirmDialog.
     */
    @Override
    public void showToast(String content) {
    }

    @Override
    public void showHint(String content) {
    }

    /**
     * Upload success posts code 224 on RxBus and opens AuthSucActivity; a detail result is stored
     * in authDetail and drives the status banner and the form.
     */
    @Override
    public void postEvent(String tag, Object obj) {
        if (TextUtils.equals(uploadTag, tag)) {
            RxBus.getDefault().post(224, "");
            CommonUtils.startActivity(this, AuthSucActivity.class, true);
        } else if (TextUtils.equals(detailTag, tag)) {
            authDetail = (AuthDetailBean) obj;
            // pass_status 0 and 2 hide submit and lock the form, 1 shows the resubmit banner and
            // unlocks it; other values leave the banner as it was but still prefill the fields.
            if (authDetail.getPass_status() == 0) {
                hintTv.setText("\u5ba1\u6838\u4e2d");
                hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_10aeff));
                hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_1010aeff));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_wait, 0, 0, 0);
                submitBtn.setVisibility(View.GONE);
                setInputEnabled(false);
            } else if (authDetail.getPass_status() == 1) {
                hintTv.setText("\u5ba1\u6838\u4e0d\u901a\u8fc7\uff0c\u8bf7\u91cd\u65b0\u63d0\u4ea4");
                hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_fa5151));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_no, 0, 0, 0);
                hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_10fa5151));
                submitBtn.setVisibility(View.VISIBLE);
                setInputEnabled(true);
            } else if (authDetail.getPass_status() == 2) {
                hintTv.setText("\u5ba1\u6838\u901a\u8fc7");
                hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_07c160));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_suc, 0, 0, 0);
                hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_1007c160));
                submitBtn.setVisibility(View.GONE);
                setInputEnabled(false);
            }

            // The saved image URLs are shown in the photo views while frontFile and backFile stay
            // null, so a resubmit reuses these URLs unless new photos are picked.
            nameEt.setText(authDetail.getReal_name());
            idEt.setText(authDetail.getIdentity_id());
            ImageLoader.getInstance().loadPlaceholderImage(leftIv, authDetail.getIdentity_img_front(), R.mipmap.sfz_pic01);
            ImageLoader.getInstance().loadPlaceholderImage(rightIv, authDetail.getIdentity_img_contrary(), R.mipmap.sfz_pic02);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_auth;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the result before the base class so it can complete its capture, crop or
        // gallery step.
        photoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initData so no RxBus events reach a destroyed activity.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to the picker, which handles its own permission requests.
        photoHelper.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved state is restored in initData through photoHelper.onCreate(savedInstanceState).
        photoHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    /**
     * Relies on initData having bound hintTv and submitBtn. The upload presenter is always
     * created; the detail request runs only for an earlier submission, with its result arriving in
     * postEvent, otherwise the default hint and the submit button are shown.
     */
    @Override
    public void initView() {
        submitted = getIntent().getBooleanExtra("isSubmit", false);
        uploadPresenter = new PersonalAuthPresenter(uploadTag, this);
        if (submitted) {
            detailPresenter = new AuthDetailPresenter(detailTag, this);
            detailPresenter.getAuthDetail();
        } else {
            hintTv.setText("\u63d0\u793a\uff1a\u5e97\u94fa\u8425\u4e1a\u524d\uff0c\u8bf7\u52a1\u5fc5\u5b8c\u6210\u4e3b\u4f53\u8ba4\u8bc1");
            hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_ff6619));
            hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_ffeee6));
            hintTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a timestamped png path under /temp on external storage, creating the folder if
     * needed; flag 0 captures from the camera into that file with cropping, flag 1 picks one image
     * with cropping, and any other flag only sets options.
     */
    @RxSubscribe(code = 218, observeOnThread = EventThread.MAIN)
    public void takeResult(int flag) {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis()
                + ".png");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);

        photoHelper.enableCompress(200);
        photoHelper.enableOwnGallery();

        if (flag == 0) {
            photoHelper.pickFromCaptureWithCrop(imageUri);
        } else if (flag == 1) {
            photoHelper.pickMultipleWithCrop(1);
        }
    }

    /**
     * Every view wired here lands in onItemClick, which dispatches by view id.
     */
    @Override
    public void initListener() {
        ClickUtils.setOnClick(backIv, this);
        ClickUtils.setOnClick(closeIv, this);
        ClickUtils.setOnClick(titleMoreIv, this);
        ClickUtils.setOnClick(submitBtn, this);
        ClickUtils.setOnClick(leftIv, this);
        ClickUtils.setOnClick(rightIv, this);
    }

    /**
     * Resets imageFields to its two keys, creates and restores the picker, registers on RxBus and
     * binds every view the other methods use, so it must run before them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        applyStatusBar(true, true, findViewById(R.id.vStatusBar));
        imageFields = new LinkedHashMap<>();
        imageFields.put("identity_img_front", "");
        imageFields.put("identity_img_contrary", "");

        photoHelper = new PhotoPicker(this);
        photoHelper.onCreate(savedInstanceState);
        // This 219 matches the code both 219 subscribers listen on.
        photoHelper.setRequestCode(219);
        RxBus.getDefault().register(this);

        backIv = findViewById(R.id.back_iv);
        closeIv = findViewById(R.id.close_iv);
        titleMoreIv = findViewById(R.id.title_more_iv);
        titleTv = findViewById(R.id.title_tv);
        titleRightLl = findViewById(R.id.title_right_ll);
        hintTv = findViewById(R.id.hint_tv);
        nameEt = findViewById(R.id.name_et);
        idEt = findViewById(R.id.id_et);
        leftIv = findViewById(R.id.left_iv);
        rightIv = findViewById(R.id.right_iv);
        submitBtn = findViewById(R.id.btn);

        titleTv.setText("\u4e2a\u4eba\u5e97\u94fa\u4e3b\u4f53\u8ba4\u8bc1");
        ShapeUtil.setShapeBackground(titleRightLl, 1.0F, R.color.color_20969696, 25, R.color.color_ffffff);
        ShapeUtil.setShapeBackground(submitBtn, 0.0F, 0, 6, R.color.color_00c785);

        // Limits the ID field to 18 characters from the id_limit resource with a plain text input
        // type, so letters such as X are not blocked by a numeric keyboard class.
        char[] allowedChars =getString(R.string.id_limit).toCharArray();
        InputFilterUtils.setInputFilter(idEt, 18, allowedChars,InputType.TYPE_CLASS_TEXT, false);

    }

    /**
     * Turns the picker result into its compressed image file and re-posts it under code 220, so
     * getPhotoSuc(File) handles every photo the same way.
     */
    @RxSubscribe(code = 219, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        //获取照片成功
        RxBus.getDefault().post(220, new File(result.getImage().getCompressPath()));
    }
}
