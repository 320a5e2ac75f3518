/*
 * Looks up an IP address of the device from its network interfaces.
 */
package com.hf.csyxzs.utils;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * IP工具类
 */
public class IPUtils {
    /**
     * Returns the text form of the first non-loopback address in interface order, of either
     * address family, so it returns an IPv6 address if one comes first. Returns null when no such
     * address exists or when the lookup throws SocketException, which is logged.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() ) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("testAndroid1", ex.toString());
        }
        return null;
    }
}
