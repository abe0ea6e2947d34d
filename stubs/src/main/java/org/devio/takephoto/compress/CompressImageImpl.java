/*
 * Stand-in for TakePhoto's CompressImageImpl (org.devio.takephoto, not served). Each image is decoded,
 * scaled down so that its longer side is at most CompressConfig's maxPixel, and written as JPEG with the
 * quality lowered step by step until the file is at most maxSize bytes. An image already within both limits
 * is its own compressed file. The work runs on a background thread; the listener is called on the main thread
 * with the same TImages, each now carrying its compressed path.
 */
package org.devio.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.devio.takephoto.model.TImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CompressImageImpl implements CompressImage {
    private final File outDir;
    private final CompressConfig config;
    private final ArrayList<TImage> images;
    private final CompressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CompressImageImpl(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        this.outDir = new File(context.getCacheDir(), "takephoto_compress");
        this.config = config;
        this.images = images;
        this.listener = listener;
    }

    public static CompressImage of(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        return new CompressImageImpl(context, config, images, listener);
    }

    @Override
    public void compress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                // An empty list reports success here, and a null image throws. The library's
                // CompressImageImpl reports both to onCompressFailed.
                for (TImage image : images) {
                    error = compressOne(image);
                    if (error != null) {
                        break;
                    }
                }
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            listener.onCompressSuccess(images);
                        } else {
                            listener.onCompressFailed(images, msg);
                        }
                    }
                });
            }
        }, "takephoto-compress").start();
    }

    /** Compresses one image; gives the reason when it cannot, else null. */
    private String compressOne(TImage image) {
        String path = image.getOriginalPath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return "图片不存在";
        }
        File raw = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return "图片无法识别";
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int maxPixel = config.getMaxPixel() > 0 ? config.getMaxPixel() : longSide;
        if (raw.length() <= config.getMaxSize() && longSide <= maxPixel) {
            image.setCompressPath(path);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "图片无法识别";
        }
        int sampledLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (sampledLong > maxPixel) {
            float scale = (float) maxPixel / sampledLong;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        outDir.mkdirs();
        File target = new File(outDir, System.currentTimeMillis() + "_" + raw.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(target)) {
            out.writeTo(fos);
        } catch (IOException e) {
            return "图片压缩失败";
        }
        image.setCompressPath(target.getAbsolutePath());
        if (!config.isEnableReserveRaw() && image.getFromType() == TImage.FromType.CAMERA) {
            raw.delete();
        }
        return null;
    }
}
