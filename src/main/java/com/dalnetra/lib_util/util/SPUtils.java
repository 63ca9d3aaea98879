/*
 * Wraps one app-private SharedPreferences file behind static helpers for typed reads and writes.
 * getInstance must run first: it builds the single instance, whose constructor stores the
 * preferences in the static sp that every other method uses. putData alone checks for this and
 * returns false, while the other methods dereference sp directly. Writes go through apply, so they
 * are asynchronous, and flush is the only call that uses commit.
 */
package com.dalnetra.lib_util.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences读写工具类
 *
 */


public class SPUtils {


    private static final String DEFAULT_PREFERENCES = "ai";
    /**
     * Created once by getInstance and never replaced; putData uses it only to tell whether sp has
     * been set.
     */
    private static SPUtils util;
    private static SharedPreferences sp;

    private SPUtils(Context context, String preferencesName) {
        sp = context.getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return getInstance(context, DEFAULT_PREFERENCES);
    }

    /**
     * Only the first call opens a file. Later calls return the same instance and ignore
     * preferencesName, so getInstance(ctx, "other") after getInstance(ctx) still uses the "ai"
     * file.
     */
    public static SPUtils getInstance(Context context, String preferencesName) {
        if (util == null) {
            util = new SPUtils(context, preferencesName);
        }
        return util;
    }

    public static boolean putData(String key, Object data) {
        if (util == null) return false;
        boolean result = false;
        SharedPreferences.Editor editor = sp.edit();

        try {
            // The runtime class name picks the typed setter. A type outside the five listed puts
            // nothing yet still returns true, and null data throws here, is caught and returns
            // false.
            String type = data.getClass().getSimpleName();
            switch (type) {
                case "Integer":
                    editor.putInt(key, (Integer) data);
                    break;
                case "Float":
                    editor.putFloat(key, (Float) data);
                    break;
                case "Long":
                    editor.putLong(key, (Long) data);
                    break;
                case "String":
                    editor.putString(key, (String) data);
                    break;
                case "Boolean":
                    editor.putBoolean(key, (Boolean) data);
                    break;

            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // apply runs even after a caught exception, and then it writes an editor with no changes.
        editor.apply();
        return result;
    }


    /**
     * 立即写入
     */
    @SuppressLint("ApplySharedPref")
    public static void flush() {
        // Commits a fresh editor that holds no edits of its own, synchronously on the calling
        // thread.
        sp.edit().commit();
    }

    /**
     * 获取数据
     */
    public static <T> T getData(String key, T defaultObject) {

        // defaultObject must be non-null, since its class chooses which typed getter reads the
        // key. An unlisted type leaves typeV at -1 and returns the default.
        String type = defaultObject.getClass().getSimpleName();
        Object ret = null;
        int typeV = -1;
        try {
            switch (type) {
                case "Integer":
                    typeV = 4;
                    break;
                case "Float":
                    typeV = 2;
                    break;
                case "Long":
                    typeV = 1;
                    break;
                case "String":
                    typeV = 3;
                    break;
                case "Boolean":
                    typeV = 0;
                    break;
            }
            // If the key holds a different type, the typed getter throws ClassCastException, which
            // is caught, so getData("n", 0) on a stored String yields 0.
            switch (typeV) {
                case 0:
                    ret = sp.getBoolean(key, (Boolean) defaultObject);
                    break;
                case 1:
                    ret = sp.getLong(key, (Long) defaultObject);
                    break;
                case 2:
                    ret = sp.getFloat(key, (Float) defaultObject);
                    break;
                case 3:
                    ret = sp.getString(key, (String) defaultObject);
                    break;
                case 4:
                    ret = sp.getInt(key, (Integer) defaultObject);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret != null ? (T) ret : defaultObject;
    }


    /**
     * 移除某个key值已经对应的值
     */
    public static void removeKey(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清除所有数据
     */
    public static void clearData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }


    public static void putStringList(String key, Set<String> stringList) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, stringList);
        editor.apply();
    }

    public static Set<String> getStringList(String key) {
        // Returns null, not an empty set, when the key is absent.
        return sp.getStringSet(key, null);
    }


    public static SharedPreferences getSp() {
        return sp;
    }
}
