/*
 * Static helpers with no shared state: one replaces the system clipboard's primary clip with plain
 * text, and the others test a whole string against a fixed regular expression, so each check
 * returns false for null.
 */
package com.brarolia.sbpf.image;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制文字到剪贴板；手机号、验证码、密码的格式校验
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 11 位手机号，以 1 开头
     */
    public static boolean isMobile(String text) {
        // String.matches must cover the entire string, so "1" plus ten digits passes while a
        // trailing space or a twelfth digit fails; no trimming is done.
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * 6 位数字验证码
     */
    public static boolean isVerifyCode(String text) {
        return text != null && text.matches("\\d{6}");
    }

    /**
     * 6-12 位字母或数字
     */
    public static boolean isPassword(String text) {
        return text != null && text.matches("[0-9a-zA-Z]{6,12}");
    }
}
