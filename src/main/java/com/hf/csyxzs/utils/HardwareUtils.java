/*
 * Returns the device's model name as reported by android.os.Build.
 */
package com.hf.csyxzs.utils;

import android.os.Build;

public class HardwareUtils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
