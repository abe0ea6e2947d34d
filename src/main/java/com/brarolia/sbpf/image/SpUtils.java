/*
 * Stores and reads single values in one private preferences file, fetched from the application
 * instance on every call. put picks the typed setter from the value's runtime class and writes
 * asynchronously with apply. get reads the full map and returns the stored object as it is.
 */
package com.brarolia.sbpf.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarolia.sbpf.app.AMTApplication;

/**
 * 保存在 SharedPreferences 中的键值；get 取回 put 时的类型（String、Boolean、Integer、Long、Float），没有时返回 defaultValue
 */
public class SpUtils {

    private static final String FILE_NAME = "sbpf_sp";

    private static SharedPreferences preferences() {
        return AMTApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, such as a Double, are stored as their toString text, so put("k", 1.5)
            // comes back as the String "1.5"; putString with null removes the key, and get then
            // returns defaultValue.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        Object value = preferences().getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
