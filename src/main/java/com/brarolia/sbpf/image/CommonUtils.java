/*
 * Static helpers for UI and resource chores, most of which reach resources, the theme or the
 * package name through the AMTApplication singleton instead of taking a Context. The helpers cover
 * reading files, formatting strings and HTML, decoding bitmaps, and picking API-level-appropriate
 * overloads for colours, drawables and backgrounds. Others launch intents for the dialer, the
 * settings page and new activities, or show a copy-to-clipboard popup above an anchor view. The
 * methods share no state, so they can be called in any order, but those using AMTApplication need
 * the application instance to already exist.
 */
package com.brarolia.sbpf.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Common util.
 */
public class CommonUtils {

    /**
     * Returns null for a null or empty name and also when opening or reading throws; otherwise the
     * bytes read are Base64-encoded with DEFAULT flags, which wraps the output into lines. The
     * stream is closed in the finally block on every path where it was opened.
     */
    public static String readFileBase64(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String encodedFile = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(fileName);

            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            encodedFile = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encodedFile;
    }


    /**
     * Opens the dialer with the number filled in rather than placing the call, and any failure to
     * launch, such as no app handling the intent, shows the call_mobile_fail toast instead of
     * propagating.
     */
    public static void dialPhone(Activity activity, String putDialTel) {
        try {
            Intent dialNum = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + putDialTel));
            dialNum.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(dialNum);
        } catch (Throwable e) {
            ToastUtils.show(R.string.call_mobile_fail);
        }
    }

    /**
     * Formats with String.format in the default locale, so a resource "%1$d items" with value 3
     * yields "3 items"; a mismatch between placeholders and values throws from String.format.
     */
    public static String getFormattedString(int id, Object... values) {
        Resources resources = AMTApplication.getInstance().getResources();
        String text = resources.getString(id);
        return String.format(text, values);
    }

    @SuppressWarnings({"deprecation", "TargetApi"})
    public static Spanned getFormattedHtml(int id, Object... values) {
        Resources resources = AMTApplication.getInstance().getResources();
        String text = String.format(resources.getString(id), values);
        // The condition is strictly greater than M, so only API 24 and later take the two-argument
        // form with compact mode; API 23 and below use the single-argument overload.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Decodes at full resolution with no options, and BitmapFactory returns null if the stream is
     * not a decodable image. The stream is closed after decoding either way.
     */
    public static Bitmap decodeRawBitmap(Resources resources, int resId) {
        InputStream inputStream = resources.openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static BitmapFactory.Options createSampleOptions(int sampleSize) {
        // 加速garbage collection
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        return options;
    }

    /**
     * When ScreenUtils.isAtLeastM() is true the theme-aware overload is used with the application
     * theme; otherwise it falls back to the deprecated single-argument form.
     */
    public static int getColorCompat(int id) {
        @SuppressWarnings("deprecation") int color = ScreenUtils.isAtLeastM()
                ? AMTApplication.getInstance().getResources().getColor(id, AMTApplication.getInstance().getTheme())
                : AMTApplication.getInstance().getResources().getColor(id);

        return color;
    }

    /**
     * Lollipop and later resolve theme attributes in the drawable through the application theme,
     * while older levels use the deprecated overload.
     */
    public static Drawable getDrawableCompat(Resources res, int id) {
        @SuppressWarnings("deprecation") Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                res.getDrawable(id, AMTApplication.getInstance().getTheme())
                : res.getDrawable(id);

        return drawable;
    }

    public static String getStringRes(int id) {
        return AMTApplication.getInstance().getResources().getString(id);
    }


    /**
     * Builds a "package:<this app's package>" URI, so the system opens this app's details page,
     * where the user can change permissions.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", AMTApplication.getInstance().getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Inflating with a null parent and calling measure(0, 0) measures the content with unspecified
     * size, so its width and height are known before the popup is shown and can be used for the
     * offset below. The popup is focusable, and the non-null background together with
     * outside-touchable lets a tap outside dismiss it.
     */
    public static void showCopyPopup(Context context, final String text, String toastText, View showUnder) {
        View pop = LayoutInflater.from(context).inflate(R.layout.pop_copy, null);
        pop.measure(0, 0);
        final PopupWindow popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);//设置pop响应事件
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        TextView tv = pop.findViewById(R.id.copy_tv);

        // Tapping the text shows toastText, copies text to the clipboard via ClipboardUtils, then
        // dismisses the popup if it is still showing.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(toastText);
                ClipboardUtils.copyText(context, text);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        int popupHeight = popupWindow.getContentView().getMeasuredHeight();
        int popupWidth = popupWindow.getContentView().getMeasuredWidth();
        // The offset centres the popup over the anchor and lifts it above it. For an anchor 200
        // wide and 60 high and a popup 80 by 40, xoff is 100 - 40 = 60 and yoff is -60 - 40 =
        // -100, so the popup sits directly above the anchor's top edge.
        popupWindow.showAsDropDown(showUnder, showUnder.getWidth() / 2 - popupWidth / 2, -showUnder.getHeight() - popupHeight);
    }

    /**
     * Requires the current background to be a non-null BitmapDrawable, or the cast or getBitmap
     * call throws. The view is detached from the drawable first, and the drawable's callback is
     * cleared before the bitmap is recycled, so the view no longer draws the recycled bitmap.
     * Afterwards that drawable must not be reused.
     */
    public static void releaseBackground(View view) {
        BitmapDrawable bmpDrawable = (BitmapDrawable) view.getBackground();
        view.setBackgroundResource(0);//消除对drawable中callback的引用
        bmpDrawable.setCallback(null);
        bmpDrawable.getBitmap().recycle();
    }

    /**
     * setBackground exists only from Jelly Bean; older levels use the deprecated
     * setBackgroundDrawable.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackgroundRes(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    /**
     * The elevation value goes through ScreenUtils.dp2px, while zValue is passed to
     * setTranslationZ unchanged; ViewCompat makes both calls no-ops on levels without elevation
     * support.
     */
    public static void setViewElevation(View view, int value, int zValue) {
        //兼容用
        ViewCompat.setElevation(view, ScreenUtils.dp2px(value));
        ViewCompat.setTranslationZ(view, zValue);
    }

    /**
     * 跳转到一个新的activity里面
     *
     * @param from
     * @param to
     */
    public static void startActivity(Activity from, Class<?> to, boolean bfinish) {
        // The finish call comes after startActivity, so the caller closes only once the new screen
        // has been requested; with bfinish false the caller stays on the back stack.
        from.startActivity(new Intent(from, to));
        if (bfinish) {
            from.finish();
        }
    }


}
