/*
 * Reads platform details through reflection and the package manager, returning fallback values
 * instead of throwing.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class HarmonyUtils {

    public static boolean isHarmonyOs() {
        // Calls BuildEx.getOsBrand reflectively; a missing class or method, any Throwable, or a
        // null brand gives false.
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            if (osBrand == null) {
                return false;
            }
            return "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            //ignore
        }
        return false;
    }

    /**
     * 鸿蒙系统内部版本号
     *
     * @return string
     */
    public static String getHarmonyOsVersion() {
        // Off HarmonyOS, returns the empty string without reading the property.
        if (!isHarmonyOs()) {
            return "";
        }
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    /**
     * Returns defaultVal when the property is null or empty or when reflection fails, so a
     * non-null default rules out a null result.
     */
    public static String getSystemProperty(String key, String defaultVal) {
        String value = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(clz, key);
            if (TextUtils.isEmpty(value)) {
                value = defaultVal;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            value = defaultVal;
        }
        return value;
    }
    public static String getAppLabel(Context context) {
        int id = 0;
        String result = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A label resource of 0 or a failed lookup leaves the result empty, since the
            // exception is caught.
            id = packageInfo.applicationInfo.labelRes;
            result = context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
