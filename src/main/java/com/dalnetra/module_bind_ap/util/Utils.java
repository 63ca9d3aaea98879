/*
 * Static helpers that read Wi-Fi DHCP data from WifiManager and format it, plus a filter that
 * keeps only the digits of a string.
 */
package com.dalnetra.module_bind_ap.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {



    public static byte[] getWifiBroadcastIP(Context context) {
        WifiManager mWifiManger = (WifiManager)
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo mDhcpInfo = mWifiManger.getDhcpInfo();
        int broadcast = (mDhcpInfo.ipAddress & mDhcpInfo.netmask) |
                ~mDhcpInfo.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo holds the first octet in the lowest byte, so taking the low byte first yields
        // the octets in dotted order.
        for (int k = 0; k < 4; ++k)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return quads;
    }

    /**
     * Removes every non-digit, so "ab12c3" becomes "123"; null input returns null.
     */
    public static String getNum(String str) {
        String regEx = "[^0-9]";
        if (str == null) return null;
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m != null) {
            return m.replaceAll("").trim();
        } else {
            return null;
        }
    }

    public static String getGateway(Context context) {
        WifiManager mWifiManager
                = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        return intToIp(dhcp.gateway);
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >>>= 8) & 0xFF) + "." +
                ((i >>>= 8) & 0xFF) + "." +
                (i >>> 8 & 0xFF);
    }
}
