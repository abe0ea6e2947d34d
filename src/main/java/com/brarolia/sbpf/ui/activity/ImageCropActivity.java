/*
 * Decodes the input image once in initView and shows it. Confirming crops a centered region and
 * saves it, while the back arrow cancels. Every crop setting comes from the launching Intent.
 */
package com.brarolia.sbpf.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.base.BaseActivity;
import com.brarolia.sbpf.image.ClickUtils;
import com.brarolia.sbpf.ui.widget.PublicTitle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.devio.takephoto.imagecrop.UCrop;

/**
 * 裁剪图片（UCrop 以 action 启动）：按 UCrop 给的宽高比从图片中间裁出最大的一块，超过最大尺寸时缩小，
 * 以 JPEG 写到输出 Uri（UCrop 的输出都是文件 Uri），返回 RESULT_OK 和 UCrop 的输出 Uri；读写失败返回 UCrop.RESULT_ERROR 和错误
 */
public class ImageCropActivity extends BaseActivity {

    PublicTitle titleBar;
    ImageView imageView;
    Bitmap bitmap;
    Uri outputUri;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected int getThemeId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        imageView = findViewById(R.id.crop_iv);
        // Read here and used only when saving, where its path is opened as a plain file.
        outputUri = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
    }

    @Override
    public void initView() {
        titleBar.setTitleTv("裁剪图片");
        titleBar.setRightText(View.VISIBLE, getString(R.string.dialog_sure));
        Uri inputUri = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // try-with-resources closes the stream even if decoding fails; decodeStream gives null for
        // undecodable data, which the check below handles.
        try (InputStream in = getContentResolver().openInputStream(inputUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            fail(e);
            return;
        }
        if (bitmap == null) {
            fail(new IOException("无法读取图片"));
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
    }

    @Override
    public void onItemClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.public_title_right) {
            crop();
        }
    }

    private void crop() {
        Intent intent = getIntent();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Keeps the largest centered rectangle with ratio x/y: a 4000x3000 image with ratio 1 has
        // 4000/3000 > 1, so width becomes 3000 and the crop starts at x offset 500, y offset 0.
        if (intent.getBooleanExtra(UCrop.EXTRA_ASPECT_RATIO_SET, false)) {
            float ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
            if ((float) width / height > ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        if (intent.getBooleanExtra(UCrop.EXTRA_MAX_SIZE_SET, false)) {
            // Uses the tighter of the two limits to keep the aspect: a 3000x3000 crop with max
            // 1000x800 gives min(0.333, 0.267), so 800x800; a missing limit defaults to the crop's
            // own size, and scale < 1 means it never enlarges.
            float scale = Math.min((float) intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width) / width,
                    (float) intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height) / height);
            if (scale < 1) {
                // Math.max keeps each side at least 1px, because a bitmap with a zero side can't
                // be created.
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            }
        }
        // A false result from compress becomes an IOException, so a failed encode takes the same
        // fail path as a stream error.
        try (OutputStream out = new FileOutputStream(outputUri.getPath())) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("无法写入图片");
            }
        } catch (IOException e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        finish();
    }

    /**
     * Sends the error back as a Serializable extra under UCrop.EXTRA_ERROR and closes, so the
     * caller gets RESULT_ERROR instead of a crash.
     */
    private void fail(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
