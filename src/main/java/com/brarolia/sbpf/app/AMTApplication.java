/*
 * Application subclass that holds process-wide static state: the SQLBrite database, the current
 * user, a session flag, and two shared lists of selected images and WSXCBean items. onCreate
 * records the instance, installs CrashHandler, then wraps a framework SQLite helper for "sbpf.db"
 * in SQLBrite. The list accessors create their list on first use, so callers never receive null;
 * all of this state lives only as long as the process.
 */
package com.brarolia.sbpf.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.darsh.multipleimageselect.models.Image;
import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;
import com.brarolia.sbpf.BuildConfig;
import com.brarolia.sbpf.bean.UserInfo;
import com.brarolia.sbpf.bean.WSXCBean;
import com.brarolia.sbpf.database.DatabaseCallback;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AMTApplication extends Application {

    private static volatile BriteDatabase database;
    private static volatile ArrayList<WSXCBean> wsxcBeans;
    private static volatile ArrayList<Image> selectedImages;
    private static volatile AMTApplication instance;
    private static volatile UserInfo userInfo;
    private static volatile boolean sessionFlag = false;

    /**
     * Creates the list on first use so that adding works before any getter has run.
     */
    public static void addSelectedImage(Image img) {
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        selectedImages.add(img);
    }

    public static void clearSelectedImages() {
        if (selectedImages != null) {
            selectedImages.clear();
        }
    }

    public static void clearWsxcBeans() {
        if (wsxcBeans != null) {
            wsxcBeans.clear();
        }
    }

    /**
     * Also creates the list if absent, so later reads see an empty list rather than null; removing
     * an image that is not present changes nothing.
     */
    public static void removeSelectedImage(Image img) {
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        selectedImages.remove(img);
    }


    public static AMTApplication getInstance() {
        return instance;
    }

    public static ArrayList<Image> getSelectedImages() {
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        // Caps the result at nine. With 12 stored, it returns a new list of the first 9, so edits
        // to it leave the stored list untouched; with 9 or fewer, it returns the stored list
        // itself, so edits change the shared state.
        return selectedImages.size() > 9 ? new ArrayList<>(selectedImages.subList(0, 9)) : selectedImages;
    }

    public static ArrayList<WSXCBean> getWsxcBeans() {
        if (wsxcBeans == null) {
            wsxcBeans = new ArrayList<>();
        }
        return wsxcBeans;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static boolean isSessionFlag() {
        return sessionFlag;
    }

    public static void setSessionFlag(boolean sessionFlag) {
        AMTApplication.sessionFlag = sessionFlag;
    }

    public static void setWsxcBeans(ArrayList<WSXCBean> wsxcBeans) {
        AMTApplication.wsxcBeans = wsxcBeans;
    }

    public static void setUserInfo(UserInfo userInfo) {
        AMTApplication.userInfo = userInfo;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext, before onCreate loads classes that may
        // sit in secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static getInstance() returns null until this line has run.
        instance = this;
        // Installed before the database setup, so a main-thread exception thrown during the rest
        // of startup goes to CrashHandler.
        CrashHandler.installUncaughtHandler();
        // The logger discards every message; together with LOG_ENABLED this keeps SQL logging
        // silent.
        SqlBrite.Logger logger = new SqlBrite.Logger() {
            @Override
            public void log(String message) {

            }
        };
        SqlBrite sqlBrite = new SqlBrite.Builder()
                .logger(logger)
                .build();

        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration
                .builder(this)
                .name("sbpf.db")
                .callback(new DatabaseCallback())
                .build();
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(config);
        // Query notifications from the wrapped database are delivered on the io scheduler, not on
        // the calling thread.
        database = sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());
        database.setLoggingEnabled(BuildConfig.LOG_ENABLED);
    }


}
