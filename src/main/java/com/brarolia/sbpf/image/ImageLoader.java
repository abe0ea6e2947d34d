/*
 * Wraps Glide behind a lazily created singleton that issues every request with the application
 * context, so loads are tied to the application's lifetime rather than to any activity. Each
 * method builds one request, through the plain Glide entry point or the generated GlideApp API,
 * usually with DiskCacheStrategy.ALL. It then either lets Glide put the result into an ImageView,
 * with transformations such as crop, blur or rounded corners, or takes the raw bitmap in a
 * SimpleTarget or RequestListener. In the second case it scales, shapes or wraps the bitmap itself
 * and sets it on the view. Several methods also pass the decoded result, or null on failure, to a
 * ResultCallback.
 */
package com.brarolia.sbpf.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;

import java.io.File;

import com.brarolia.sbpf.app.GlideApp;
import org.devio.takephoto.transformat.GlideRoundTransform;
import org.devio.takephoto.transformat.RoundedCornersTransform;
import org.devio.takephoto.transformat.SupportRSBlurTransformation;

public class ImageLoader {
    /**
     * Holds the application context taken at construction, so the singleton keeps no reference to
     * an Activity.
     */
    private Context context;
    /**
     * Volatile so that a thread reading a non-null instance in the unsynchronized check also sees
     * the fully constructed object.
     */
    private static volatile ImageLoader instance = null;
    private ImageLoader() {
        context = AMTApplication.getInstance().getApplicationContext();
    }

    /**
     * Double-checked locking: the first null check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks until Glide has downloaded the source at original size into its cache and returns the
     * cached file. Glide does not allow this blocking get on the main thread, and that failure,
     * like any other, is swallowed and reported as null.
     */
    public File downloadFile(String url) {
        try {
            return Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 设置view的背景图
     *
     * @param view
     * @param url
     */
    public void setBackgroundImage(final View view, Object url, final int errorRes) {
        // The SimpleTarget is not tied to the view's size, so the bitmap arrives at original
        // dimensions and is stretched by the view as its background. On failure the errorRes
        // drawable is set in its place.
        GlideApp.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        view.setBackgroundDrawable(new BitmapDrawable(resource));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        view.setBackgroundDrawable(context.getResources().getDrawable(errorRes));
                    }
                });
    }

    /**
     * 加载fastBlur后的图片
     *
     * @param imageView
     * @param url
     */
    public void loadBlurImage(ImageView imageView, String url, int errorRes) {

        // Glide shows errorRes when the load fails; the two blur arguments are passed to
        // SupportRSBlurTransformation as given.
        GlideApp.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(errorRes)
                .transform(new SupportRSBlurTransformation(10, 5))
                .into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param imageView
     * @param errorRes
     */
    public void loadRoundImage(ImageView imageView, Object url, int errorRes, int radius) {
        // Both transformations apply in the order listed, so the image is first centre-cropped to
        // the view's bounds and then given rounded corners of the given radius.
        GlideApp.with(context)
                .load(url)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(errorRes)
                .transforms(new CenterCrop(), new GlideRoundTransform(context, radius))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param imageView
     * @param errorRes
     */
    public void loadRoundImageWithCorners(ImageView imageView, Object url, int errorRes, int radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        // The corner flags are set on the transform before the request is built, so only the
        // chosen corners are rounded after the centre crop.
        RoundedCornersTransform transform = new RoundedCornersTransform(context, radius);
        transform.setNeedCorner(topLeft, topRight, bottomLeft, bottomRight);
        GlideApp.with(context)
                .load(url)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(errorRes)
                .transforms(new CenterCrop(), transform)
                .into(imageView);
    }

    /**
     * 加载圆形图片
     *
     * @param imageView
     * @param url
     * @param placeholder
     */
    public void loadCircleImage(ImageView imageView, Object url, int placeholder) {
        // The same resource serves as the loading placeholder and the error image, and circleCrop
        // gives a circular result in both loaded cases.
        GlideApp.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(placeholder)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * 正方形图
     *
     * @param view
     * @param size        大小 设置为0则不处理 否则处理
     * @param url
     * @param placeholder
     * @param callback
     */
    public void loadImageWithCallback(final ImageView view, int size, String url, final int placeholder,
                                      final int shape,
                                      final int borderRadius,
                                      final ResultCallback callback) {
        // Builds centre-crop options with placeholder as both placeholder and error image. A size
        // of 0 leaves Glide to size the load from the view, while any other value is treated as dp
        // and forces a square target; size 48 gives dp2px(48) on both sides.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .priority(Priority.HIGH);
        if (size != 0) {
            options.override(ScreenUtils.dp2px(size), ScreenUtils.dp2px(size));
        }

        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .listener(new RequestListener<Bitmap>() {
                    // Returning true tells Glide the listener has handled the failure, so Glide
                    // does not set its own error image. Instead the placeholder resource is
                    // decoded and shaped, and the callback receives null.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        view.setImageDrawable(DrawableUtils.getShapeDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), placeholder), ScreenUtils.dp2px(borderRadius), shape));
                        if (callback != null) {
                            callback.onResult(null);
                        }

                        return true;
                    }

                    // Returning true also stops Glide from setting the plain bitmap, so the view
                    // shows only the shaped drawable built here, with borderRadius treated as dp,
                    // and the callback receives the unshaped bitmap.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        view.setImageDrawable(DrawableUtils.getShapeDrawable(context.getResources(), resource, ScreenUtils.dp2px(borderRadius), shape));
                        if (callback != null) {
                            callback.onResult(resource);
                        }
                        return true;
                    }
                }).into(view);
    }

    /**
     * 加载Gif图片
     */
    public void loadGif(final ImageView imageView, Object url, final ResultCallback callback) {
        // There is no failure override, so the callback runs only on success and before the
        // drawable is set. start() is needed because a GifDrawable set through a custom target
        // does not animate on its own.
        GlideApp.with(context).asGif().load(url)
                .into(new SimpleTarget<GifDrawable>() {


                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        if (callback != null) callback.onResult(resource);

                        imageView.setImageDrawable(resource);
                        resource.start();
                    }
                });
    }

    /**
     * 加载手机屏幕自适应的图片
     */
    public void loadScreenFitImage(final ImageView imageView, Object url) {
        GlideApp.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Uses the larger of the two screen-to-image ratios so the scaled bitmap
                        // covers the screen in both directions. On a 1080x1920 screen a 540x1280
                        // image gives ratios 2.0 and 1.5, so scale 2.0 yields 1080x2560, wider
                        // ratio filling the width and the height overflowing.
                        float scale = 1.0f;

                        if (((float) ScreenUtils.getScreenWidth()) / resource.getWidth() >= ((float) ScreenUtils.getScreenHeight()) / resource.getHeight()) {
                            scale = 1.0f * ScreenUtils.getScreenWidth() / resource.getWidth();
                        } else {
                            scale = 1.0f * ScreenUtils.getScreenHeight() / resource.getHeight();
                        }

                        resource = Bitmap.createScaledBitmap(resource, Math.round(resource.getWidth() * scale), Math.round(resource.getHeight() * scale), false);
                        // A radius of 0 wraps the scaled bitmap in a drawable with square corners.
                        Drawable drawable = DrawableUtils.getRoundDrawable(context.getResources(), resource, 0);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * 加载一张图片
     */
    public void loadPlaceholderImage(final ImageView imageView, Object url, int placeholder) {
        // The placeholder also serves as the error image, and Glide sizes and sets the result on
        // the view itself.
        GlideApp.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * 限制区域的图片
     *
     * @param imageView
     * @param url
     * @param maxWidth
     * @param maxHeight
     */
    public void loadBoundedImage(final ImageView imageView, Object url, final int maxWidth, final int maxHeight) {
        GlideApp.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Uses the smaller ratio so the whole image fits inside maxWidth by
                        // maxHeight. For a 300x300 box, a 600x400 image gives ratios 0.5 and 0.75,
                        // so scale 0.5 yields 300x200; a 100x50 image gives 3 and 6, so it is
                        // enlarged to 300x150.
                        float scale = 1.0f;

                        if (((float) maxWidth / resource.getWidth()) > ((float) maxHeight / resource.getHeight())) {
                            scale = 1.0f * maxHeight / resource.getHeight();
                        } else {
                            scale = 1.0f * maxWidth / resource.getWidth();
                        }

                        resource = Bitmap.createScaledBitmap(resource, Math.round(resource.getWidth() * scale), Math.round(resource.getHeight() * scale), false);

                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * 加载bitmap
     *
     * @param imageView
     * @param url
     */
    public void loadBitmap(final ImageView imageView, Object url, final ResultCallback callback) {
        // Unlike loadCachedBitmap no disk cache strategy is set, so Glide's default applies. The
        // callback is called before the bitmap is set, and only on success.
        GlideApp.with(context).asBitmap().load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onResult(resource);
                        }
                        imageView.setImageBitmap(resource);

                    }
                });
    }

    /**
     * 加载一张图片
     *
     * @param imageView
     * @param url
     * @param callback
     */
    public void loadCachedBitmap(final ImageView imageView, Object url, final ResultCallback callback) {
        // Same flow as loadBitmap but caching both source and transformed data on disk; the
        // callback still runs only when the load succeeds.
        GlideApp.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onResult(resource);
                        }
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * 预加载图片放入缓存中
     *
     * @param url
     */
    public void preloadBitmap(String url, final ResultCallback callback) {
        // Loads at original size without a view so the image is decoded and cached ahead of use.
        // The callback receives the bitmap on success and null on failure.
        Glide.with(context).asBitmap().load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        if (callback != null) callback.onResult(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (callback != null) callback.onResult(null);
                    }
                });
    }

    /**
     * 加载一张图片 高度是指定的 宽度随之改变
     *
     * @param imageView
     * @param url
     */
    public void loadScaledToHeight(final ImageView imageView, Object url, final int height) {
        GlideApp.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The height is treated as dp and the width follows the image's aspect
                        // ratio. If dp2px(height) gives 300 for a 400x600 image, scale is 0.5 and
                        // the result is 200x300.
                        float scale = 1.0f;

                        scale = 1.0f * ScreenUtils.dp2px(height) / resource.getHeight();

                        resource = Bitmap.createScaledBitmap(resource, Math.round(resource.getWidth() * scale), ScreenUtils.dp2px(height), false);
                        Drawable drawable = DrawableUtils.getRoundDrawable(context.getResources(), resource, 0);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * 加载圆角图片 按按比例等比截取
     *
     * @param imageView
     * @param errorRes
     */
    public void loadCenterCropRound(ImageView imageView, Object url, int errorRes, int radius) {
        // Glide shows errorRes on failure; the radius is passed to GlideRoundTransform as given.
        GlideApp.with(context)
                .load(url)
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(errorRes)
                .transform(new GlideRoundTransform(context, radius))
                .into(imageView);
    }

    /**
     * 加载一张图片,宽高都不为0时按比例缩放
     *
     * @param imageView
     * @param url
     * @param width
     * @param height
     * @param size
     * @param radius
     * @param cornerRadius
     * @param errorRes
     */
    public void loadScaledImage(final ImageView imageView, String url, final int width, final int height,
                                final int size, final int radius, final int cornerRadius, final int errorRes) {

        GlideApp.with(context).asBitmap().load(url)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // If either target dimension is 0 the bitmap is only given rounded
                        // corners, with no scaling.
                        if (width == 0 || height == 0) {
                            Drawable drawable = DrawableUtils.getRoundDrawable(context.getResources(), resource, cornerRadius);
                            imageView.setImageDrawable(drawable);
                        } else {
                            // Otherwise the larger ratio is chosen so the bitmap covers width by
                            // height. For a 200x100 target, a 400x400 image gives ratios 0.5 and
                            // 0.25, so scale 0.5 yields 200x200.
                            float scale = 1.0f;
                            if (1.0f * width / resource.getWidth() >= 1.0f * height / resource.getHeight()) {
                                scale = 1.0f * width / resource.getWidth();
                            } else {
                                scale = 1.0f * height / resource.getHeight();
                            }
                            resource = Bitmap.createScaledBitmap(resource, Math.round(resource.getWidth() * scale), Math.round(resource.getHeight() * scale), false);
                            Drawable drawable = DrawableUtils.getRoundDrawable(context.getResources(), resource, cornerRadius);
                            imageView.setImageDrawable(drawable);
                        }

                    }

                    // On failure the errorRes resource is decoded and rounded with the same
                    // cornerRadius, so the fallback has the same corner shape as a successful
                    // load.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        Drawable drawable = DrawableUtils.getRoundDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), errorRes), cornerRadius);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * 加载一个圆角图片,支持指定四个角的形状 居中截取
     *
     * @param imageView
     * @param url
     * @param radius
     * @param topLeft
     * @param topRight
     * @param bottomLeft
     * @param bottomRight
     */
    public void loadRoundCornerCropped(ImageView imageView, Object url, int errorRes, int radius,
                                       boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        // Configures which corners are rounded before the request is built; the request then loads
        // with high priority and shows errorRes on failure.
        RoundedCornersTransform transform = new RoundedCornersTransform(context, radius);
        transform.setNeedCorner(topLeft, topRight, bottomLeft, bottomRight);
        GlideApp.with(context)
                .load(url)
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(errorRes)
                .transform(transform)
                .into(imageView);
    }

    /**
     * 加载圆角图片, 设置边框
     *
     * @param imageView
     * @param url
     * @param radius
     */
    public void loadBitmapWithBorder(final ImageView imageView, Object url, int radius) {
        GlideApp.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, radius))
                .listener(new RequestListener<Bitmap>() {
                    // Returning true stops Glide from also setting the bitmap as the image source,
                    // so the rounded bitmap appears only as the view's background.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        Drawable drawable = new BitmapDrawable(resource);

                        CommonUtils.setBackgroundCompat(imageView, drawable);

                        return true;
                    }

                    // On failure a shape background with the given radius and the color_e6e6e6
                    // colour is drawn in place of the image.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        ShapeUtil.setShapeBackground(imageView, 0, 0, radius, R.color.color_e6e6e6);

                        return true;
                    }
                })
                .into(imageView);
    }

    /**
     * 正方形图 设置边框
     *
     * @param view
     * @param size         大小 设置为0则不处理 否则处理
     * @param url
     * @param placeholder
     * @param shape        形状
     * @param borderRadius 圆角的大小
     * @param callback
     */
    public void loadImageWithBorderCallback(final ImageView view, int size, String url, final int placeholder,
                                            final int shape,
                                            final int borderRadius,
                                            final int borderColor,
                                            final ResultCallback callback) {
        // Same option setup as loadImageWithCallback, where a non-zero size is a square override
        // in dp; the listeners below add borderColor to the shaped drawable.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .priority(Priority.HIGH);
        if (size != 0) {
            options.override(ScreenUtils.dp2px(size), ScreenUtils.dp2px(size));
        }

        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .listener(new RequestListener<Bitmap>() {
                    // Handles the failure by drawing the decoded placeholder with the same border
                    // and shape as a loaded image, then calls back with null.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        view.setImageDrawable(DrawableUtils.getBorderShapeDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), placeholder), ScreenUtils.dp2px(borderRadius), shape, borderColor));
                        if (callback != null) {
                            callback.onResult(null);
                        }

                        return true;
                    }

                    // Returning true keeps the bordered drawable as the only content Glide leaves
                    // on the view; the callback gets the unbordered bitmap.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        view.setImageDrawable(DrawableUtils.getBorderShapeDrawable(context.getResources(), resource, ScreenUtils.dp2px(borderRadius), shape, borderColor));
                        if (callback != null) {
                            callback.onResult(resource);
                        }
                        return true;
                    }
                }).into(view);
    }

    /**
     * 加载获取结果的回调
     */
    public interface ResultCallback {
        /**
         * Receives a Bitmap or GifDrawable on success, depending on the method, and null from the
         * methods that report failures.
         */
        void onResult(Object result);
    }

    /**
     * 加载手机屏幕宽度的图片 如果高度在屏幕上显示不下  则按照高度伸缩  高度预留一些控件的高度
     *
     * @param imageView
     * @param url
     */
    public void loadScreenWidthImage(final ImageView imageView, Object url, final int otherHeight) {
        GlideApp.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The available width is the screen width minus dp2px(50), and the
                        // available height is the screen height minus otherHeight, which is used
                        // in pixels as given. The smaller ratio is taken so the image fits both.
                        // Suppose the available area is 930x1600: a 465x1000 image gives ratios
                        // 2.0 and 1.6, so scale 1.6 yields 744x1600.
                        float scale = 1.0f;

                        if (1.0f * (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(50))
                                / resource.getWidth() <= 1.0f * (ScreenUtils.getScreenHeight() - otherHeight)
                                / resource.getHeight()) {
                            scale = 1.0f * (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(50)) / resource.getWidth();
                        } else {
                            scale = 1.0f * (ScreenUtils.getScreenHeight() - otherHeight)
                                    / resource.getHeight();
                        }

                        resource = Bitmap.createScaledBitmap(resource, Math.round(resource.getWidth() * scale), Math.round(resource.getHeight() * scale), false);
                        Drawable drawable = DrawableUtils.getRoundDrawable(context.getResources(), resource, 0);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }


}
