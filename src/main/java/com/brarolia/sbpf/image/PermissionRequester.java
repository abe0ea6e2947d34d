/*
 * Checks a set of permissions and reports the outcome only as an RxBus event under the caller's
 * code. When every permission is already held, request posts "1" at once. Otherwise it asks the
 * system through a fragment attached by tag to the activity, and that fragment's
 * onRequestPermissionsResult posts the result later.
 */
package com.brarolia.sbpf.image;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brarolia.sbpf.rxbus.RxBus;

/**
 * 向系统申请权限，结果以 RxBus.getDefault().post(code, "1") 告知（全部同意为 "1"，否则 "0"）
 */
public class PermissionRequester {

    private static final String TAG = "PermissionRequester";

    public static void request(FragmentActivity activity, int code, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission is checked, and one missing permission sends the whole list to the
            // system; an empty list leaves granted true and posts "1".
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            RxBus.getDefault().post(code, "1");
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        // The fragment is reused by tag, and commitNow attaches it synchronously so that
        // requestPermissions below runs on an added fragment.
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.requestPermissions(permissions, code);
    }

    /**
     * 无界面的 Fragment，接收申请结果
     */
    public static class RequestFragment extends Fragment {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Starting from length > 0 makes an empty result array count as denied, so it posts
            // "0".
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            RxBus.getDefault().post(requestCode, granted ? "1" : "0");
        }
    }
}
