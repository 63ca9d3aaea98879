package com.dalnetra.lib_util.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 手机设备信息
 */
public class DeviceUtil {

    /**
     * An id of this phone that stays the same across starts: the MD5 of its ANDROID_ID and model.
     */
    public static String generateDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Utils.getMD5String((androidId + Build.MODEL).getBytes());
    }
}
