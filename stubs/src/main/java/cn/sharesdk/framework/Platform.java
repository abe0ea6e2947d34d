/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which the registry does not serve. Sign-in and sharing
 * go through the platform's own app on a device; here the platform answers by itself:
 * - showUser (sign-in) completes only with the user that a test gave by signInAs(...); with none it is cancelled,
 *   as when the user leaves the platform's app without signing in.
 * - share completes at once.
 * Only the members that the app calls, and signInAs for the test.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private HashMap<String, Object> nextUser;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.get("userID") != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /**
     * Does nothing in this stub, unlike ShareSDK, where SSOSetting(true) makes sign-in use a web
     * page instead of the platform's app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The user whom the next sign-in (showUser) answers with: the test's own call. */
    public void signInAs(HashMap<String, Object> user) {
        nextUser = user;
    }

    public void showUser(String account) {
        HashMap<String, Object> user = nextUser;
        nextUser = null;
        if (user == null) {
            listener.onCancel(this, ACTION_USER_INFOR);
            return;
        }
        db.putAll(user);
        listener.onComplete(this, ACTION_USER_INFOR, user);
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        private int shareType;
        private Bitmap imageData;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
