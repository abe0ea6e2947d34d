/*
 * Reads the channel name the app declares as the "JPUSH_CHANNEL" application meta-data entry in
 * its manifest, using the package manager of the AMTApplication singleton.
 */
package com.brarolia.sbpf.image;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brarolia.sbpf.app.AMTApplication;

/**
 * 渠道号
 *
 */
public class ChannelUtils {
    /**
     * 获得应用的渠道值
     * @return
     */
    public static String getChannelName(){
        try{
            ApplicationInfo ai = AMTApplication.getInstance().getPackageManager().getApplicationInfo(AMTApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing key gives null from the bundle, while any thrown error, including a null
            // metaData bundle when the app declares no meta-data, falls through to the
            // empty-string result.
            return bundle.getString("JPUSH_CHANNEL");
        }catch (Throwable e){
            return "";
        }
    }
}
