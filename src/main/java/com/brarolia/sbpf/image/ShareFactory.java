/*
 * createShareHelper builds a ShareHelper whose callback turns the share result code into a toast.
 * showShareDialog opens the given ShareDialog with the four event codes.
 */
package com.brarolia.sbpf.image;

import android.app.Activity;

import com.brarolia.sbpf.bean.ShareInfoBean;
import com.brarolia.sbpf.dialog.ShareDialog;

/**
 * 分享：创建 ShareHelper，显示分享面板
 */
public class ShareFactory {

    /**
     * 分享结果：0 成功，-2 取消，其他失败
     */
    public static ShareHelper createShareHelper(Activity activity) {
        return new ShareHelper(new ShareHelper.BitmapSaveCallback() {
            @Override
            public void onResult(int code, Object message) {
                // Only 0 and -2 get their own text; -1 from ShareHelper.onError and any other code
                // show the failure toast, and message is not used.
                if (code == 0) {
                    ToastUtils.show("分享成功");
                } else if (code == -2) {
                    ToastUtils.show("分享已取消");
                } else {
                    ToastUtils.show("分享失败,请稍后再试");
                }
            }
        }, activity);
    }

    /**
     * 显示分享面板，四个事件码依次对应微信、朋友圈、QQ、QQ空间，由打开它的页面收到后去分享
     */
    public static void showShareDialog(Activity activity, ShareDialog shareDialog, ShareHelper shareHelper, ShareInfoBean bean,
                                       int wxCode, int wxCircleCode, int qqCode, int qzoneCode) {
        shareDialog.showDialog(wxCode, wxCircleCode, qqCode, qzoneCode);
    }
}
