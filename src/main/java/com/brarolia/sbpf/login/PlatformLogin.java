/*
 * Runs a third-party login through ShareSDK and reports the outcome to a PlatformLoginCallback on
 * the main thread. A caller sets the platform name and callback, then calls login. login clears
 * any stored authorization and requests the user profile. ShareSDK then calls onCancel, onComplete
 * or onError, each of which wraps its result in a Message and posts it to a main-looper Handler.
 * handleMessage shows toasts and invokes the callback. The activity passed to login is kept for
 * those toasts, so login must run before any result arrives.
 */
package com.brarolia.sbpf.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import java.util.HashMap;

public class PlatformLogin implements  Handler.Callback, PlatformActionListener {
    /**
     * These message codes tell handleMessage which result branch to take.
     */
    private static final int CANCEL_MSG = 1;
    private static final int ERROR_MSG = 2;
    private static final int COMPLETE_MSG = 3;
    private Handler handler;
    private Activity activity;
    private String platformName;
    private PlatformLoginCallback callback;

    public PlatformLogin() {
        // Binding to the main looper means results posted from any thread are handled on the UI
        // thread, where toasts and callbacks can run.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void login(Activity activity) {
        this.activity = activity;
        // Without a platform name nothing happens, though the activity is still stored.
        if (platformName == null) return;
        MobSDK.init(activity);
        Platform plat = ShareSDK.getPlatform(platformName);
        if (plat == null) {
            return;
        }
        // Removing a still-valid account forces a fresh authorization instead of reusing the
        // earlier one.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.SSOSetting(false);
        // The listener must be registered before showUser so that the result callbacks reach this
        // object.
        plat.setPlatformActionListener(this);
        plat.showUser(null);//执行登录，登录后在回调里面获取用户资料
    }

    public void setCallback(PlatformLoginCallback callback) {
        this.callback = callback;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        switch (msg.what) {
            case CANCEL_MSG: {
                Toast.makeText(activity, "canceled", Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onCancel();
                }
            }
            break;
            case COMPLETE_MSG: {
                // The array is built in onComplete: index 0 is the platform name and index 1 is
                // the user-info map. Index 2, the Platform, is not read here.
                Object[] objs = (Object[]) msg.obj;
                String platformname = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                if (callback != null) {
                    callback.onSuccess(platformname, res);
                }
            }
            break;
            case ERROR_MSG: {
                // ERROR_MSG carries the Throwable itself in obj, so the cast matches what onError
                // stores.
                Throwable throwable = (Throwable) msg.obj;
                String text = "caught error: " + throwable.getMessage();
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                throwable.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            }
            break;
        }
        return false;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled action still drops any valid account, so the next login starts clean.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        // Only a cancelled user-info request reaches the handler. A cancel of any other action is
        // dropped without a toast or callback.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = CANCEL_MSG;
            msg.arg2 = action;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-info action is forwarded, matching the showUser call made by login.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = COMPLETE_MSG;
            msg.arg2 = action;
            msg.obj = new Object[]{platform.getName(), hashMap, platform};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Unlike cancel and complete, errors are forwarded for every action, not only the
        // user-info one.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        Message msg = new Message();
        msg.what = ERROR_MSG;
        msg.arg2 = action;
        msg.obj = throwable;
        handler.sendMessage(msg);
        // The trace is printed here and printed again when handleMessage processes the message.
        throwable.printStackTrace();
    }
}
