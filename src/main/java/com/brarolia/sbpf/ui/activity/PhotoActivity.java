/*
 * Shows a grid whose position 0 is the camera cell and whose other positions are MediaStore
 * images. Selection is kept both in each Image's isSelected flag and in the application's shared
 * selected list, and updateCount keeps the title showing count/num. A new photo is inserted at
 * position 1 and selected through toggle. The shared list is cleared on entry and again before the
 * result is posted.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import com.darsh.multipleimageselect.models.Image;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.adapter.ImageSelectAdapter;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.base.BaseActivity;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.image.ScreenUtils;
import com.brarolia.sbpf.image.ToastUtils;
import com.brarolia.sbpf.rxbus.RxBus;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片：第一格拍照，其余是手机相册里的图片，最多选 num 张；
 * 点“完成”把选中的图片（按选择的顺序）用 rxBusCode 发 RxBus 事件后关闭
 */
public class PhotoActivity extends BaseActivity {
    private static final int REQUEST_CAMERA = 1;

    PublicTitle titleBar;
    GridView gridView;
    ImageSelectAdapter adapter;
    ArrayList<Image> images = new ArrayList<>();
    int num;
    int rxBusCode;
    /**
     * The file the camera writes to; its path is saved in onSaveInstanceState so that
     * onActivityResult can still find it after the activity is recreated.
     */
    File cameraFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        gridView = findViewById(R.id.grid_view_image_select);
        // Without extras, the limit is 9 images and the event code is 0.
        num = getIntent().getIntExtra("num", 9);
        rxBusCode = getIntent().getIntExtra("rxBusCode", 0);
        // Clearing here keeps images picked on an earlier visit from counting against num.
        AMTApplication.clearSelectedImages();
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    @Override
    public void initView() {
        titleBar.setTitleTv("选择图片");
        // This bare Image takes position 0, which the click listener treats as the camera; real
        // images start at position 1.
        images.add(new Image());//拍照
        loadImages();
        adapter = new ImageSelectAdapter(this, images);
        gridView.setAdapter(adapter);
        adapter.setLayoutParams(ScreenUtils.getScreenWidth() / 4);
        updateCount();
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    takePhoto();
                } else {
                    toggle(images.get(position));
                }
            }
        });
    }

    /**
     * 手机相册里的图片，新的在前
     */
    private void loadImages() {
        // Columns are read below by index 0–2 in this projection's order, so reordering the array
        // changes which field gets which value.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves only the camera cell in the grid.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            Image image = new Image();
            image.id = cursor.getLong(0);
            image.name = cursor.getString(1);
            image.path = cursor.getString(2);
            images.add(image);
        }
        cursor.close();
    }

    /**
     * Deselecting is always allowed; selecting when the shared list already holds num images only
     * shows a toast, so with num 9 the tenth pick is refused.
     */
    private void toggle(Image image) {
        if (image.isSelected) {
            image.isSelected = false;
            AMTApplication.removeSelectedImage(image);
        } else if (AMTApplication.getSelectedImages().size() >= num) {
            ToastUtils.show("最多只能选择" + num + "张图片");
            return;
        } else {
            image.isSelected = true;
            AMTApplication.addSelectedImage(image);
        }
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        titleBar.setRightText(View.VISIBLE, "完成(" + AMTApplication.getSelectedImages().size() + "/" + num + ")");
    }

    private void takePhoto() {
        // Each capture gets a millisecond-timestamp name under the external cache's temp folder,
        // which mkdirs creates on first use.
        cameraFile = new File(getExternalCacheDir(), "temp/" + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        // The file is exposed as a content Uri under this authority, and the grant flags below let
        // the camera app write to it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".h5.fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有找到可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isFile() confirms the camera actually wrote the picture before an entry is added.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile.isFile()) {
            //拍的照片放在最前面并选中
            Image image = new Image();
            image.id = -System.currentTimeMillis();
            image.name = cameraFile.getName();
            image.path = cameraFile.getAbsolutePath();
            // Index 1 puts the photo right after the camera cell; toggle then selects it unless
            // num images are already chosen.
            images.add(1, image);
            toggle(image);
            // Needed even when toggle returns early at the limit, because that path skips
            // notifyDataSetChanged and the inserted photo would not show.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (rxBusCode == 17) {//网页选择文件：未选择时告知网页
            RxBus.getDefault().post(296, "");
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            // The title arrow goes through onBackPressed, so code 17 callers receive the same
            // event as with the system back key.
            onBackPressed();
        } else if (v.getId() == R.id.public_title_right) {
            // The copy is taken before the shared list is cleared, so the posted list keeps its
            // entries in selection order.
            ArrayList<Image> selected = new ArrayList<>(AMTApplication.getSelectedImages());
            if (selected.isEmpty()) {
                ToastUtils.show("请选择图片");
                return;
            }
            AMTApplication.clearSelectedImages();
            RxBus.getDefault().post(rxBusCode, selected);
            finish();
        }
    }
}
