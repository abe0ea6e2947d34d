/*
 * Shares one bitmap as an image through ShareSDK's Wechat platform and acts as that platform's
 * listener, mapping its three outcomes onto one BitmapSaveCallback. The callback and activity
 * given to the constructor are its only state. Each shareBitmap call first initializes MobSDK with
 * the activity, then registers this object as listener before share starts.
 */
package com.brarolia.sbpf.image;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;

import java.util.HashMap;

/**
 * 通过 ShareSDK 把图片分享给微信好友，结果交给 BitmapSaveCallback：0 成功，-1 失败，-2 取消
 */
public class ShareHelper implements PlatformActionListener {
    private BitmapSaveCallback callback;
    private Activity activity;

    public ShareHelper(BitmapSaveCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    public void shareBitmap(Bitmap bitmap) {
        MobSDK.init(activity);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        params.setImageData(bitmap);
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // res, the platform's result map, is passed on as the message.
        callback.onResult(0, res);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Only the throwable's message goes on, and that message can be null.
        callback.onResult(-1, throwable.getMessage());
    }

    @Override
    public void onCancel(Platform platform, int action) {
        callback.onResult(-2, null);
    }

    public interface BitmapSaveCallback {
        void onResult(int code, Object message);
    }
}
