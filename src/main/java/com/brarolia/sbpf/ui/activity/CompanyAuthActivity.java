/*
 * Runs a company verification form where the user fills in license type, license name, credit
 * code, address, validity dates, a license photo and two ID card photos, and the validated data
 * plus image files go to PersonalAuthPresenter.submitAuth. Pickers and dialogs report back through
 * RxBus event codes, which the annotated subscriber methods handle, and photoType records which
 * image slot a returned photo belongs to. When started with isSubmit true, AuthDetailPresenter
 * loads an earlier submission, and postEvent fills the form from it and shows its review status.
 * The stored image URLs from that submission are downloaded again before resubmitting unless new
 * photos are picked. Both presenters call back through postEvent and showConfirmDialog, which tell
 * them apart by their tag strings.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.bean.AuthDetailBean;
import com.brarolia.sbpf.bean.ProvinceBean;
import com.brarolia.sbpf.base.CommonActivity;
import com.brarolia.sbpf.dialog.MoreActionDialog;
import com.brarolia.sbpf.dialog.RecyclerViewDialog;
import com.brarolia.sbpf.dialog.TakePhotoDialog;
import com.brarolia.sbpf.photo.PhotoPicker;
import com.brarolia.sbpf.presenter.AuthDetailPresenter;
import com.brarolia.sbpf.presenter.PersonalAuthPresenter;
import com.brarolia.sbpf.rxbus.EventThread;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.rxbus.RxSubscribe;
import com.brarolia.sbpf.image.ActivityStack;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.CommonUtils;
import com.brarolia.sbpf.image.DateUtils;
import com.brarolia.sbpf.image.ImageLoader;
import com.brarolia.sbpf.image.InputFilterUtils;
import com.brarolia.sbpf.image.KeyboardUtils;
import com.brarolia.sbpf.image.ShapeUtil;
import com.brarolia.sbpf.image.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.model.TResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound with findViewById in initData, and initListener routes every tappable view to
 * onItemClick, which branches on the view id.
 */
public class CompanyAuthActivity extends CommonActivity{
    TextView titleTv;

    LinearLayout titleRightLayout;

    ImageView titleBackIv, closeIv, moreIv, frontIv, backIv;

    TextView hintTv, locationTv, submitBtn;

    private TextView typeTv,licenseExpireTv,identityStartTv,identityEndTv;

    private RelativeLayout endLayout;

    EditText nameEt, idEt;

    private EditText licenseNameEt, licenseCodeEt;

    private ImageView headIv;

    PhotoPicker photoHelper;

    /**
     * Locally picked images for each slot. Each stays null until getPhotoSuc stores a file, and a
     * null slot falls back to the stored URL from authDetail during submission.
     */
    File frontFile, backFile, licenseFile;

    PersonalAuthPresenter personalPresenter;
    AuthDetailPresenter detailPresenter;
    /**
     * Earlier submission loaded by AuthDetailPresenter. While it is non-null, the missing-photo
     * checks in onItemClick are skipped because the stored image URLs can be reused.
     */
    private AuthDetailBean authDetail;
    TimePickerView timePicker;
    OptionsPickerView locationPicker;
    /**
     * Three parallel lists filled by parseCityJson. Index i of cityLists and areaLists belongs to
     * provinces[i], and areaLists[i][j] holds the areas of city j of that province, matching the
     * three picker columns.
     */
    ArrayList<ProvinceBean> provinces = new ArrayList<>();
    ArrayList<List<String>> cityLists = new ArrayList<>();
    ArrayList<List<List<String>>> areaLists = new ArrayList<>();

    /**
     * Scratch lists that parseCityJson reassigns on each pass, so after parsing they hold only the
     * last entries built.
     */
    ArrayList<String> cityNames;
    ArrayList<String> areaNames;
    ArrayList<List<String>> areaNameLists;
    int photoType = 1;//1 正面 2 反面 3 执照

    /**
     * Passed to each presenter and compared in postEvent and showConfirmDialog to tell which
     * presenter is calling back.
     */
    String personalPresenterTag = "PersonalAuthPresenter";
    String detailPresenterTag = "AuthDetailPresenter";
    /**
     * Read from the launching Intent in initView. True means an earlier submission is loaded
     * instead of showing the blank-form hint.
     */
    boolean isSubmit = false;

    /**
     * Maps each image field name sent to the server either to a stored URL to reuse or to an empty
     * string meaning the local file is sent. initData and each submit set all three keys, and its
     * size is how many files submission waits for.
     */
    LinkedHashMap<String, String> pendingImages = new LinkedHashMap<>();

    /**
     * 封装地址选择器
     */
    private void showLocationPicker() {
        // Hides the keyboard so it does not cover the picker. A new picker is built on every call,
        // so locationPicker always refers to the one about to be shown.
        KeyboardUtils.hideKeyboard(nameEt);
        locationPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                String tx;
                String txName = provinces.get(options1).getPickerViewText();
                // For these municipality and special-region names the city column is left out of
                // the text, giving for example 北京市 plus the area name. Every other province gives
                // province, city and area separated by spaces.
                if ("北京市".equals(txName) || "上海市".equals(txName) || "天津市".equals(txName) || "重庆市".equals(txName) || "澳门".equals(txName) || "香港".equals(txName)) {
                    tx = provinces.get(options1).getPickerViewText()
                            + " "
                            + areaLists.get(options1).get(options2)
                            .get(options3);
                } else {
                    tx = provinces.get(options1).getPickerViewText()
                            + " "
                            + cityLists.get(options1).get(options2)
                            + " " + areaLists
                            .get(options1)
                            .get(options2)
                            .get(options3);
                }
                locationTv.setText(tx);
            }
        }).setLayoutRes(R.layout.dialog_select_location, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView submitTv = v.findViewById(R.id.tv_submit);
                final ImageView closeIv = v.findViewById(R.id.iv_close);
                submitTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the picker fire onOptionsSelect with its current column
                        // positions before the dialog closes.
                        locationPicker.returnData();
                        locationPicker.dismiss();
                    }
                });
                closeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationPicker.dismiss();
                    }
                });
            }
        }).isDialog(false).setOutSideCancelable(true).build();
        // The columns must be set before onItemClick calls show; the lists themselves are loaded
        // once in initData.
        locationPicker.setPicker(provinces, cityLists, areaLists);
    }

    /**
     * 封装时间选择器
     */
    private void showTimePicker(int position) {
        KeyboardUtils.hideKeyboard(nameEt);
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // The selectable range starts on 1 January seventy years before the current year and
        // reaches seventy years ahead; the initial selection is the current date.
        startDate.set(startDate.get(Calendar.YEAR) - 70, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR) + 70, 12, 31);

        // Only year, month and day columns are shown. Position 1 writes the chosen day to the
        // start-date field and any other value writes to the end-date field, both as yyyy-MM-dd,
        // the pattern onItemClick later parses.
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (position == 1) {
                    identityStartTv.setText(DateUtils.formatDate(date, "yyyy-MM-dd"));
                } else {
                    identityEndTv.setText(DateUtils.formatDate(date, "yyyy-MM-dd"));
                }
            }
        }).setDate(selectedDate).setRangDate(startDate, endDate).setLayoutRes(R.layout.dialog_select_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView submitTv = v.findViewById(R.id.tv_submit);
                final ImageView closeIv = v.findViewById(R.id.iv_close);
                submitTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });
                closeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.dismiss();
                    }
                });
            }

        }).setContentTextSize(20).setType(new boolean[]{true, true, true, false, false, false}).setLabel("年", "月", "日", "", "", "").setLineSpacingMultiplier(1.5f).setTextXOffset(0, 0, 0, 0, 0, 0).isCenterLabel(false).setDividerColor(0xFFE6E6E6).build();
    }

    /**
     * 检查身份证是否满足规则
     */
    private boolean checkIdCard(String idCard) {
        // Accepts either 18 characters or 15 digits. The 18-character form is a six-digit code not
        // starting with 0, a year from 18xx to 20xx, month 01 to 12, a day value, three digits,
        // then a digit or X/x. The 15-digit form uses a two-digit year. Only the 18-character form
        // is checked further.
        String reg = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        if (idCard.matches(reg)) {
            //判断第18位校验值
            if (idCard.length() == 18) {
                // The last character is a checksum: each of the first 17 digits is multiplied by
                // its weight, the sum is taken modulo 11, and the remainder indexes idCardY. For
                // example, a remainder of 0 requires a final 1, and a remainder of 2 requires X in
                // either case.
                try {
                    char[] charArray = idCard.toCharArray();
                    //前十七位加权因子
                    int[] idCardWi = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                    //这是除以11后，可能产生的11位余数对应的验证码
                    String[] idCardY = new String[]{"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
                    int idCardWiSum = 0; //用来保存前17位各自乖以加权因子后的总和
                    for (int i = 0; i < 17; i++) {
                        // The regex has already ensured the first 17 characters are digits, so
                        // each parseInt sees a single digit.
                        int subStrIndex = Integer.parseInt(String.valueOf(charArray[i]));
                        idCardWiSum += subStrIndex * idCardWi[i];
                    }
                    //计算出校验码所在数组的位置
                    int idCardMod = idCardWiSum % 11;
                    //得到最后一位身份证号码
                    char idCardLast = charArray[17];
                    //如果等于2，则说明校验码是10，身份证号码最后一位应该是X
                    if (idCardMod == 2) {
                        if (idCardLast == 'x' || idCardLast == 'X') {
                            return true;
                        }
                    } else {
                        //用计算出的验证码与最后一位身份证号码匹配，如果一致，说明通过，否则是无效的身份证号码
                        if (idCardY[idCardMod].toUpperCase().equals(String.valueOf(idCardLast).toUpperCase())) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A mismatched check character, or any exception while checking, ends here as
                // invalid.
                return false;
            }
            // 15-digit numbers carry no check character and pass on the regex alone.
            return true;
        }
        return false;

    }

    /**
     * 设置是否可编辑
     */
    private void setInputEnabled(boolean enabled) {
        // Locks or unlocks all input and image fields together. postEvent passes false while a
        // submission is under review or approved, and true when it was rejected.
        typeTv.setEnabled(enabled);
        licenseNameEt.setEnabled(enabled);
        licenseCodeEt.setEnabled(enabled);
        locationTv.setEnabled(enabled);
        licenseExpireTv.setEnabled(enabled);
        identityStartTv.setEnabled(enabled);
        identityEndTv.setEnabled(enabled);
        headIv.setEnabled(enabled);

        nameEt.setEnabled(enabled);
        idEt.setEnabled(enabled);
        frontIv.setEnabled(enabled);
        backIv.setEnabled(enabled);
    }

    /**
     * 打开选择图片对话框
     */
    private void openPhotoDialog() {
        // The dialog is given event code 218, which takeResult subscribes to, so the user's choice
        // comes back there.
        new TakePhotoDialog(this, 218).show();
    }

    /**
     * 读取assets的文件
     */
    public String readAssetFile(Context context, String fileName) {
        // Reads the whole asset into memory 1024 bytes at a time and returns it decoded with the
        // platform default charset. On an IOException, whatever was read so far, possibly nothing,
        // is returned. Closing a ByteArrayOutputStream does not discard its bytes, so toString
        // after the finally block still returns them.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            /**
             * open一个文件，然后进行读取
             * 读到内存outputStream中
             */
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(
                    inputStream);

            byte[] b = new byte[1024];
            int length;
            while ((length = bufferedInputStream.read(b)) != -1) {
                outputStream.write(b, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            /**
             * 关闭outputstream
             */
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputStream.toString();
    }

    /**
     * 解析省市区数据
     */
    public void parseCityJson(String json) {
        try {
            // Expects an array of provinces. Each has a name and a city array, and each city has a
            // name and an area array of strings. Entries are appended, so calling this twice would
            // duplicate the lists. A JSONException stops parsing and is only logged.
            JSONArray provinceJson = new JSONArray(json);
            for (int i = 0; i < provinceJson.length(); i++) {
                JSONObject provinceObject = provinceJson.optJSONObject(i);
                String name = provinceObject.getString("name");
                provinces.add(new ProvinceBean(name));
                JSONArray cityJson = provinceObject.optJSONArray("city");
                cityNames = new ArrayList<>();
                areaNameLists = new ArrayList<>();
                for (int j = 0; j < cityJson.length(); j++) {
                    JSONObject cityObject = cityJson.optJSONObject(j);
                    String cityName = cityObject.optString("name");
                    cityNames.add(cityName);
                    areaNames = new ArrayList<>();
                    JSONArray areaJson = cityObject.optJSONArray("area");
                    for (int q = 0; q < areaJson.length(); q++) {
                        String areaName = areaJson.getString(q);
                        areaNames.add(areaName);
                    }
                    areaNameLists.add(areaNames);
                }
                // One entry per province is added to areaLists and cityLists, keeping both aligned
                // with provinces for the picker.
                areaLists.add(areaNameLists);
                cityLists.add(cityNames);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_auth;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showHint(String msg) {

    }

    @Override
    public void showConfirmDialog(String tag, String code, String msg) {
        // Only an error from the submit presenter closes the loading dialog and re-enables the
        // button disabled in onItemClick. Every error message is shown as a toast.
        if (TextUtils.equals(personalPresenterTag, tag)) {
            dismissLoadingDialog();
            submitBtn.setEnabled(true);
        }
        ToastUtils.show(msg);
    }

    @Override
    public void onItemClick(View v, Object data) {
        int id = v.getId();
        // Submit button: checks the fields in screen order, stops at the first problem with a
        // toast, and then builds the request.
        if (id == R.id.btn) {
            if (TextUtils.isEmpty(typeTv.getText().toString().trim())) {
                ToastUtils.show("请选择营业执照类型");
                return;
            }
            if (TextUtils.isEmpty(licenseNameEt.getText().toString().trim())) {
                ToastUtils.show("请填写营业执照名称");
                return;
            }
            if (TextUtils.isEmpty(licenseCodeEt.getText().toString().trim())) {
                ToastUtils.show("请填写统一社会信用代码");
                return;
            }
            if (TextUtils.isEmpty(locationTv.getText().toString().trim())) {
                ToastUtils.show("请选择营业执照所在地");
                return;
            }
            if (TextUtils.isEmpty(licenseExpireTv.getText().toString().trim())) {
                ToastUtils.show("请选择营业执照有效期");
                return;
            }
            if (TextUtils.isEmpty(identityStartTv.getText().toString().trim())) {
                ToastUtils.show("请选择证件有效期开始");
                return;
            }

            // The end date is required only when the license validity is 固定期限; with 永久 it may stay
            // empty.
            if (TextUtils.isEmpty(identityEndTv.getText().toString().trim())) {
                if (TextUtils.equals(licenseExpireTv.getText().toString().trim(), "固定期限")) {
                    ToastUtils.show("请选择证件有效期结束");
                    return;
                }
            }

            // Both dates use the same day pattern, so they fall at midnight and the differences
            // compare whole days. A start date after today gives a negative difference and is
            // rejected. For 固定期限, an end date before today is rejected, while today itself passes.
            // If any date fails to parse, the remaining date checks are skipped.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String today = df.format(new Date());
            try {
                Date beginDate = df.parse(identityStartTv.getText().toString().trim());
                Date todayDate = df.parse(today);
                long beginTime = beginDate.getTime();
                long curTime = todayDate.getTime();
                long beginDiff = (curTime - beginTime);
                if (beginDiff < 0) {
                    ToastUtils.show("证件有效期开始时间不正确，请重新选择");
                    return;
                }

                if (TextUtils.equals(licenseExpireTv.getText().toString().trim(), "固定期限")) {
                    Date endDate = df.parse(identityEndTv.getText().toString().trim());
                    long endTime = endDate.getTime();
                    long endDiff = (curTime - endTime);
                    if (endDiff > 0) {
                        ToastUtils.show("证件有效期结束时间不正确，请重新选择");
                        return;
                    }
                }
            } catch (ParseException e) {
            }
            // A new license photo is needed only for a first submission; with authDetail loaded,
            // the stored image can be reused.
            if (licenseFile == null && authDetail == null) {
                ToastUtils.show("请上传营业执照照片");
                return;
            }

            // Unlike the license fields, name and ID number are not trimmed before checking or
            // sending.
            String strName = nameEt.getText().toString();
            if (TextUtils.isEmpty(strName)) {
                ToastUtils.show("请填写真实姓名");
                return;
            }

            String strId = idEt.getText().toString();
            if (TextUtils.isEmpty(strId)) {
                ToastUtils.show("请填写身份证号");
                return;
            }

            if (!checkIdCard(strId)) {
                ToastUtils.show("身份证号格式不正确");
                return;
            }

            if (frontFile == null && authDetail == null) {
                ToastUtils.show("请上传身份证正面照片");
                return;
            }

            if (backFile == null && authDetail == null) {
                ToastUtils.show("请上传身份证反面照片");
                return;
            }

            // A slot gets the stored URL only when no new photo was picked and that URL is
            // non-empty. Otherwise an empty string marks that the local file is sent.
            if (frontFile == null && authDetail != null && !TextUtils.isEmpty(authDetail.getIdentity_img_front())) {
                pendingImages.put("identity_img_front", authDetail.getIdentity_img_front());
            } else {
                pendingImages.put("identity_img_front", "");
            }

            if (backFile == null && authDetail != null && !TextUtils.isEmpty(authDetail.getIdentity_img_contrary())) {
                pendingImages.put("identity_img_contrary", authDetail.getIdentity_img_contrary());
            } else {
                pendingImages.put("identity_img_contrary", "");
            }
            if (licenseFile == null && authDetail != null && !TextUtils.isEmpty(authDetail.getLicense_img())) {
                pendingImages.put("license_img", authDetail.getLicense_img());
            } else {
                pendingImages.put("license_img", "");
            }

            // The button stays disabled until submitting fails, an image cannot be fetched, or
            // success opens the next screen.
            showLoadingDialog(R.string.loading_hint, false);
            submitBtn.setEnabled(false);

            // type is always 2 here. license_type is 1 for 个体户 and 2 otherwise, the same mapping
            // postEvent reverses when reading a submission back.
            final Map<String, String> params = new HashMap<>();
            params.put("type", "2");
            params.put("real_name", strName);
            params.put("identity_id", strId);

            if(TextUtils.equals(typeTv.getText().toString().trim(),"个体户")){
                params.put("license_type", "1");
            }else{
                params.put("license_type", "2");
            }

            params.put("license_name", licenseNameEt.getText().toString().trim());
            params.put("license_code", licenseCodeEt.getText().toString().trim());
            params.put("license_address", locationTv.getText().toString().trim());
            params.put("license_expire_date", licenseExpireTv.getText().toString().trim());
            params.put("identity_expire_start_date", identityStartTv.getText().toString().trim());
            // Sent even when empty, for example when the license validity is 永久.
            params.put("identity_expire_end_date", identityEndTv.getText().toString().trim());


            // Collects one file per pending key, and submitAuth is called once files holds as many
            // entries as pendingImages. Example: a new front photo with stored back and license
            // URLs puts frontFile at once (1 of 3) and starts two downloads. The second download
            // to finish brings the count to 3 and submits.
            final LinkedHashMap<String, File> files = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : pendingImages.entrySet()) {
                final String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    // Stored images are downloaded on a new thread and delivered on the main
                    // thread, so files is only changed on the main thread. The subscription is
                    // dropped when the activity is destroyed.
                    if (value.startsWith("http")) {
                        // 已上传过的网络图片先下载到本地再提交
                        Observable.just(value).map(new Function<String, File>() {
                            @Override
                            public File apply(String url) throws Exception {
                                File file = ImageLoader.getInstance().downloadFile(url);
                                // A failed download is turned into a path that does not exist,
                                // which the consumer below treats as an error.
                                if (file == null) {
                                    file = new File("");
                                }
                                return file;
                            }
                        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) {
                                // This slot is never added, so files stays below the target and
                                // submitAuth is not called for this attempt; the button comes back
                                // for a retry.
                                if (file == null || !file.exists()) {
                                    submitBtn.setEnabled(true);
                                    dismissLoadingDialog();
                                    showToastResource(R.string.base_info_error_img_hint2);
                                    return;
                                }
                                files.put(key, file);
                                if (files.size() == pendingImages.size()) {
                                    personalPresenter.submitAuth(files, params);
                                }
                            }
                        });
                    } else {
                        // A non-empty value that does not start with http is treated as an image
                        // error.
                        submitBtn.setEnabled(true);
                        dismissLoadingDialog();
                        showToastResource(R.string.base_info_error_img_hint2);
                    }
                } else {
                    // Empty value: the locally picked file for the matching key is used.
                    if (TextUtils.equals(key, "identity_img_front")) {
                        files.put(key, frontFile);
                    }
                    if (TextUtils.equals(key, "identity_img_contrary")) {
                        files.put(key, backFile);
                    }

                    if (TextUtils.equals(key, "license_img")) {
                        files.put(key, licenseFile);
                    }

                    // When no slot needs downloading, this check passes on the third key and
                    // submission happens immediately within the loop.
                    if (files.size() == pendingImages.size()) {
                        personalPresenter.submitAuth(files, params);
                    }
                }
            }

        } else if (id == R.id.left_iv) {
            // photoType is set before the dialog opens because the chosen image arrives later in
            // getPhotoSuc, which uses it to pick the slot. The crop size follows the ID image
            // view.
            photoType = 1;
            photoHelper.setMaxSize(frontIv.getWidth(), frontIv.getHeight());
            photoHelper.setAspectCrop(true);
            openPhotoDialog();
        } else if (id == R.id.right_iv) {
            photoType = 2;
            photoHelper.setMaxSize(backIv.getWidth(), backIv.getHeight());
            photoHelper.setAspectCrop(true);
            openPhotoDialog();
        } else if (id == R.id.location_tv) {
            showLocationPicker();
            locationPicker.show(locationTv);
        } else if (id == R.id.close_iv) {
            // Asks ActivityStack to finish WebViewActivity rather than this activity.
            ActivityStack.getInstance().finishActivity(WebViewActivity.class);
        } else if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.title_more_iv) {
            new MoreActionDialog(this).show();
        }else if (id == R.id.type_tv) {
            String[] items = getResources().getStringArray(R.array.select_type);
            // The chosen position comes back on event 223 to selectType.
            new RecyclerViewDialog(this, items, 5, 223).show();
        }else if (id == R.id.time_tv) {
            String[] items = getResources().getStringArray(R.array.select_time);
            // The chosen position comes back on event 222 to selectTime.
            new RecyclerViewDialog(this, items, 5, 222).show();
        }  else if (id == R.id.begin_tv) {
            // 1 targets the start date and 2 the end date in showTimePicker; the picker is rebuilt
            // before each show.
            showTimePicker(1);
            timePicker.show();
        }  else if (id == R.id.end_tv) {
            showTimePicker(2);
            timePicker.show();
        } else if (id == R.id.head_iv) {
            // License photo slot, which takeResult picks without cropping.
            photoType = 3;
            openPhotoDialog();
        }
    }

    /**
     * Shows a message posted with code 219, the code PhotoPicker is given in initData;
     * getPhotoSuc(TResult) also listens on 219 but takes a TResult.
     */
    @RxSubscribe(code = 219, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    @RxSubscribe(code = 220, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(File file) {
        FileInputStream is;
        try {
            is = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (photoType == 1) {
                frontFile = file;
                frontIv.setImageBitmap(bitmap);
                ImageLoader.getInstance().loadPlaceholderImage(frontIv, file, R.mipmap.sfz_pic01);
            } else if (photoType == 2) {
                backFile = file;
                backIv.setImageBitmap(bitmap);
                ImageLoader.getInstance().loadPlaceholderImage(backIv, file, R.mipmap.sfz_pic02);
            } else if (photoType == 3) {
                licenseFile = file;
                headIv.setImageBitmap(bitmap);
                ImageLoader.getInstance().loadPlaceholderImage(headIv, file, 0);
            }
            is.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void postEvent(String tag, Object obj) {
        // Success from the submit presenter posts event 224 and opens AuthSucActivity. A result
        // from the detail presenter is an AuthDetailBean that sets the status banner and fills the
        // form.
        if (TextUtils.equals(personalPresenterTag, tag)) {
            RxBus.getDefault().post(224, "");
            CommonUtils.startActivity(CompanyAuthActivity.this, AuthSucActivity.class, true);
        } else if (TextUtils.equals(detailPresenterTag, tag)) {
            authDetail = (AuthDetailBean) obj;
            // pass_status 0 and 2 hide the submit button and lock the form. Status 1 shows the
            // rejection text, the button and an unlocked form so it can be resubmitted. Other
            // values leave the banner unchanged.
            if (authDetail.getPass_status() == 0) {
                hintTv.setText("审核中");
                hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_10aeff));
                hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_1010aeff));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_wait, 0, 0, 0);
                submitBtn.setVisibility(View.GONE);
                setInputEnabled(false);
            } else if (authDetail.getPass_status() == 1) {
                hintTv.setText("审核不通过，请重新提交");
                hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_fa5151));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_no, 0, 0, 0);
                hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_10fa5151));
                submitBtn.setVisibility(View.VISIBLE);
                setInputEnabled(true);
            } else if (authDetail.getPass_status() == 2) {
                hintTv.setText("审核通过");
                hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_07c160));
                hintTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.auth_suc, 0, 0, 0);
                hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_1007c160));
                submitBtn.setVisibility(View.GONE);
                setInputEnabled(false);
            }

            // Reverses the mapping in onItemClick: 1 shows 个体户, and any other value shows 公司.
            if (TextUtils.equals(authDetail.getLicense_type(), "1")) {
                typeTv.setText("个体户");
            } else {
                typeTv.setText("公司");
            }
            licenseNameEt.setText(authDetail.getLicense_name());
            licenseCodeEt.setText(authDetail.getLicense_code());
            locationTv.setText(authDetail.getLicense_address());
            licenseExpireTv.setText(authDetail.getLicense_expire_date());
            identityStartTv.setText(authDetail.getIdentity_expire_start_date());
            nameEt.setText(authDetail.getReal_name());
            idEt.setText(authDetail.getIdentity_id());

            // The end-date row is shown only for 固定期限, the same rule selectTime applies when the
            // user picks it.
            if (TextUtils.equals(authDetail.getLicense_expire_date(), "固定期限")) {
                endLayout.setVisibility(View.VISIBLE);
                identityEndTv.setText(authDetail.getIdentity_expire_end_date());
            } else {
                endLayout.setVisibility(View.GONE);
            }

            // These views show the stored URLs while the local file fields stay null, so a
            // resubmit reuses these URLs unless a new photo is picked.
            ImageLoader.getInstance().loadPlaceholderImage(headIv, authDetail.getLicense_img(), R.mipmap.add_img);
            ImageLoader.getInstance().loadPlaceholderImage(frontIv, authDetail.getIdentity_img_front(), R.mipmap.sfz_pic01);
            ImageLoader.getInstance().loadPlaceholderImage(backIv, authDetail.getIdentity_img_contrary(), R.mipmap.sfz_pic02);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so PhotoPicker can finish a capture or gallery pick started from takeResult.
        photoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with register in initData so the event handlers stop receiving once the activity
        // is gone.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PhotoPicker needs the permission result to continue a capture or pick that asked for
        // permission.
        photoHelper.handlePermissions(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets PhotoPicker keep its pending state across recreation; initData restores it through
        // photoHelper.onCreate.
        photoHelper.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        // With isSubmit true, postEvent sets the banner and button once the detail arrives.
        // Otherwise the form starts blank with a reminder hint and a visible submit button.
        isSubmit = getIntent().getBooleanExtra("isSubmit", false);
        personalPresenter = new PersonalAuthPresenter(personalPresenterTag, this);
        if (isSubmit) {
            detailPresenter = new AuthDetailPresenter(detailPresenterTag, this);
            detailPresenter.getAuthDetail();
        } else {
            hintTv.setText("提示：店铺营业前，请务必完成主体认证");
            hintTv.setTextColor(CommonUtils.getColorCompat(R.color.color_ff6619));
            hintTv.setBackgroundColor(CommonUtils.getColorCompat(R.color.color_ffeee6));
            hintTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    @RxSubscribe(code = 222, observeOnThread = EventThread.MAIN)
    public void selectTime(int position) {
        // Position 0 of the time list is 固定期限 and shows the end-date row; position 1 is 永久 and
        // hides it. Other positions change nothing.
        if (position == 0) {
            licenseExpireTv.setText("固定期限");
            endLayout.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            licenseExpireTv.setText("永久");
            endLayout.setVisibility(View.GONE);
        }
    }

    @RxSubscribe(code = 223, observeOnThread = EventThread.MAIN)
    public void selectType(int position) {
        if (position == 0) {
            typeTv.setText("个体户");
        } else if (position == 1) {
            typeTv.setText("公司");
        }
    }

    @RxSubscribe(code = 218, observeOnThread = EventThread.MAIN)
    public void takeResult(int type) {
        // Each capture gets a new PNG named by the current time in milliseconds under a temp
        // folder on external storage.
        File tempFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!tempFile.getParentFile().exists()) {
            // Creates the temp folder on first use so the capture has a path to write to.
            tempFile.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(tempFile);
        photoHelper.enableCompress(200);
        photoHelper.enableOwnGallery();
        // Type 0 captures from the camera and type 1 picks one image from the gallery. ID card
        // slots are cropped, while the license slot, photoType 3, is not.
        if (type == 0) {
            if (photoType == 3) {
                photoHelper.pickFromCapture(uri);
                return;
            }
            photoHelper.pickFromCaptureWithCrop(uri);
        } else if (type == 1) {
            if (photoType == 3) {
                photoHelper.pickMultiple(1);
                return;
            }
            photoHelper.pickMultipleWithCrop(1);
        }
    }

    @Override
    public void initListener() {
        // Every tappable view goes to onItemClick, which tells them apart by view id.
        ClickUtils.setOnClick(locationTv, this);
        ClickUtils.setOnClick(titleBackIv, this);
        ClickUtils.setOnClick(closeIv, this);
        ClickUtils.setOnClick(moreIv, this);
        ClickUtils.setOnClick(submitBtn, this);
        ClickUtils.setOnClick(frontIv, this);
        ClickUtils.setOnClick(backIv, this);
        ClickUtils.setOnClick(typeTv, this);
        ClickUtils.setOnClick(licenseExpireTv, this);
        ClickUtils.setOnClick(identityStartTv, this);
        ClickUtils.setOnClick(identityEndTv, this);
        ClickUtils.setOnClick(headIv, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        applyStatusBar(true, true, findViewById(R.id.vStatusBar));
        // All three image keys exist from the start in a fixed order, and onItemClick compares
        // against their count when collecting files.
        pendingImages = new LinkedHashMap<>();
        pendingImages.put("identity_img_front", "");
        pendingImages.put("identity_img_contrary", "");
        pendingImages.put("license_img", "");
        // PhotoPicker gets the saved state so a pick in progress survives recreation, and 219 is
        // set as its code.
        photoHelper = new PhotoPicker(this);
        photoHelper.onCreate(savedInstanceState);
        photoHelper.setRequestCode(219);
        RxBus.getDefault().register(this);
        nameEt = findViewById(R.id.name_et);
        idEt = findViewById(R.id.id_et);
        frontIv = findViewById(R.id.left_iv);
        backIv = findViewById(R.id.right_iv);
        submitBtn = findViewById(R.id.btn);
        titleBackIv = findViewById(R.id.back_iv);
        closeIv = findViewById(R.id.close_iv);
        moreIv = findViewById(R.id.title_more_iv);
        titleTv = findViewById(R.id.title_tv);
        titleRightLayout = findViewById(R.id.title_right_ll);
        endLayout= findViewById(R.id.end_rl);
        titleTv.setText("企业主体认证");

        ShapeUtil.setShapeBackground(titleRightLayout, 1, R.color.color_20969696, 25, R.color.color_ffffff);
        ShapeUtil.setShapeBackground(submitBtn, 0, 0, 6, R.color.color_00c785);
        char[] acceptedChars = getString(R.string.id_limit).toCharArray();
        // Limits the ID field to at most 18 characters from the set in R.string.id_limit.
        InputFilterUtils.setInputFilter(idEt, 18, acceptedChars, InputType.TYPE_CLASS_TEXT, false);
        locationTv = findViewById(R.id.location_tv);
        hintTv = findViewById(R.id.hint_tv);
        typeTv= findViewById(R.id.type_tv);
        licenseNameEt= findViewById(R.id.name_tv);
        licenseCodeEt= findViewById(R.id.code_tv);
        licenseExpireTv= findViewById(R.id.time_tv);
        identityStartTv= findViewById(R.id.begin_tv);
        identityEndTv= findViewById(R.id.end_tv);
        headIv= findViewById(R.id.head_iv);
        // Province data is parsed once here, and showLocationPicker only reads the resulting
        // lists.
        parseCityJson(readAssetFile(this, "city.json"));
    }

    @RxSubscribe(code = 219, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        RxBus.getDefault().post(220, new File(result.getImage().getCompressPath()));
    }
}
