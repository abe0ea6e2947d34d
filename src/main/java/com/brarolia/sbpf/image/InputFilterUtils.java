/*
 * Configures an EditText in place. It swaps in a single length cap, then installs a key listener
 * that accepts only the given characters and reports the given keyboard type. When password is
 * true, it also masks the text.
 */
package com.brarolia.sbpf.image;

import android.text.InputFilter;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * 限制输入框可输入的字符和长度
 */
public class InputFilterUtils {

    /**
     * @param maxLength     最大长度
     * @param acceptedChars 可输入的字符
     * @param inputType     键盘类型（InputType.TYPE_CLASS_TEXT = 1，TYPE_CLASS_NUMBER = 2）
     * @param password      是否按密码隐藏显示
     */
    public static void setInputFilter(EditText editText, int maxLength, final char[] acceptedChars, final int inputType, boolean password) {
        // setFilters replaces the whole array, so any filters set earlier on this EditText are
        // dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return acceptedChars;
            }

            @Override
            public int getInputType() {
                return inputType;
            }
        });
        if (password) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
