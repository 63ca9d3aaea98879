/*
 * Holds small unrelated helpers: a count formatter, a lookup of the signing certificates of one
 * fixed package, and a mobile-number pattern check.
 */
package com.dalnetra.lib_util.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * 工具类
 *
 */
public class Util {
    /**
     * 转化成万
     */
    public static String to10K(int n) {
        // Below 10000 the number is printed as it is. From 10000 up it is divided by 10000 and
        // shown with two decimals and the 万 suffix, so 12345 gives "1.23万" and 9999 gives "9999".
        return n < 10000 ? String.valueOf(n) : String.format(Locale.CHINESE, "%.2f万", (float) n / 10000);
    }


    public static Signature[] getRawSignature(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        Signature[] signatures;

        try {
            packageInfo = packageManager.getPackageInfo("com.dalnetra.vip8", PackageManager.GET_SIGNATURES);

            if (packageInfo == null)
                return null;

            // Logs the MD5Utils.getMD5String result for the first certificate before the whole
            // array is returned. A package that is not installed returns null through the catch.
            Log.e("getKeyStr",""+MD5Utils.getMD5String(packageInfo.signatures[0].toByteArray()));
            signatures = packageInfo.signatures;
            return signatures;

        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }


    public static boolean isMobileNumber(String mobile) {

        boolean flag = false;
        if (TextUtils.isEmpty(mobile)) {
            return flag;
        } else {
            // Accepts exactly eleven digits: one of the listed three-digit prefixes followed by
            // eight more digits. "13812345678" matches, while "1381234567" and "14012345678" do
            // not.
            flag = mobile.matches("^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8}$");
        }
        return flag;
    }


}
