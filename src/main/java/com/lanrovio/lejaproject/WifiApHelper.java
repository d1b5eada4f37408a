/*
 * Static helpers for the device's Wi-Fi hotspot: they read its state and configuration and switch
 * it on or off by calling WifiManager methods looked up by name through reflection.
 * createWifiApConfiguration builds a WPA-PSK configuration to pass to openWifiAp. openWifiAp and
 * closeWifiAp wrap setWifiApEnabled and turn any failure into false; closeWifiAp passes along the
 * current hotspot configuration.
 */
package com.lanrovio.lejaproject;

import android.annotation.SuppressLint;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.annotation.RequiresPermission;

import java.lang.reflect.Method;

public class WifiApHelper {
    private static final String TAG = WifiApHelper.class.getSimpleName();

    /**
     * Action of the system broadcast whose EXTRA_WIFI_AP_STATE extra carries one of the state
     * codes below, which stateDes can format.
     */
    public static final String WIFI_AP_STATE_CHANGED_ACTION =
            "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * An extra containing the int state of the Wifi AP.
     * This is passed as an extra with {@link #WIFI_AP_STATE_CHANGED_ACTION}
     *
     * @see #WIFI_AP_STATE_DISABLED
     * @see #WIFI_AP_STATE_DISABLING
     * @see #WIFI_AP_STATE_ENABLED
     * @see #WIFI_AP_STATE_ENABLING
     * @see #WIFI_AP_STATE_FAILED
     */
    public static final String EXTRA_WIFI_AP_STATE = "wifi_state";

    /**
     * 尝试启动AP热点的状态
     */
    public static final int WIFI_AP_STATE_ENABLING = 12;
    /**
     * 已经成功启动了AP热点的状态
     */
    public static final int WIFI_AP_STATE_ENABLED = 13;
    /**
     * Wi-Fi AP 启动或关闭失败的状态
     */
    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * Wi-Fi AP 无法使用的状态。
     */
    public static final int WIFI_AP_STATE_DISABLED = 11;

    /**
     * Wi-Fi AP关闭时的状态
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;

    /**
     * Formats a state code for logs, e.g. 13 gives "13: ENABLED"; WIFI_AP_STATE_FAILED and unknown
     * codes such as -1 give only the number, e.g. "14".
     */
    public static String stateDes(int state) {
        String ret;
        switch (state) {
            case WIFI_AP_STATE_DISABLED:
                ret = state + ": DISABLED";
                break;
            case WIFI_AP_STATE_DISABLING:
                ret = state + ": DISABLING";
                break;
            case WIFI_AP_STATE_ENABLED:
                ret = state + ": ENABLED";
                break;
            case WIFI_AP_STATE_ENABLING:
                ret = state + ": ENABLING";
                break;
            default:
                ret = "" + state;
        }
        return ret;
    }
    /**
     * 获取Wi-Fi热点状态
     *
     * @return -1表示未知状态，10表示正在关闭，11表示已经关闭，12表示正在打开，13表示已经打开
     */
    @SuppressLint("PrivateApi")
    @RequiresPermission(value = "android.permission.ACCESS_WIFI_STATE")
    public static int getWifiApState(WifiManager manager) {
        // Any failure, including a missing method, a failed invocation, a null manager or a null
        // result on unboxing, is logged and turned into -1.
        try {
            Method method = manager.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(manager));

            LPLog.i(TAG, "ApState=  " + stateDes(tmp));
            return tmp;
        } catch (Exception e) {
            LPLog.e(TAG, "Cannot invoke getWifiApState" + e);
            return -1;
        }
    }

    /**
     * 获取热点Wifi配置
     */
    @RequiresPermission(value = "android.permission.ACCESS_WIFI_STATE")
    public static WifiConfiguration getWifiApConfiguration(WifiManager manager) {
        // A lookup or invocation failure gives null, the same as having no configuration.
        try {
            Method method = manager.getClass().getMethod("getWifiApConfiguration");
            return ((WifiConfiguration) method.invoke(manager));
        } catch (Exception e) {
            LPLog.e(TAG, "Cannot invoke getWifiApConfiguration" + e);
            return null;
        }
    }

    /**
     * 创建一份Wifi配置
     */
    public static WifiConfiguration createWifiApConfiguration(String appName, String inPassword) {
        // The name and password are stored as given, with WPA-PSK key management and open
        // authentication.
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = appName;
        wc.preSharedKey = inPassword;
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        return wc;
    }

    /**
     * 反射调用系统函数，配置Wifi热点
     */
    @SuppressLint("PrivateApi")
    public static boolean setWifiApEnabled(WifiManager manager, WifiConfiguration wifiConfiguration, boolean enabled)
            throws Exception {
        // A failure is rethrown as a plain Exception with the original message and cause; for a
        // failed invocation the cause is the exception thrown by the system method itself.
        try {
            Method method = manager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.setAccessible(true);
            return ((Boolean) method.invoke(manager, wifiConfiguration, enabled)).booleanValue();
        } catch (Exception e) {
            LPLog.e(TAG, "Cannot invoke setWifiApEnabled" + e);
            throw new Exception(e.getMessage(), e.getCause());
        }
    }

    /**
     * 打开Wifi热点
     */
    public static boolean openWifiAp(WifiManager manager, WifiConfiguration wifiConfiguration) {
        // The initial true is always replaced, either by the system's answer or by false on any
        // exception.
        boolean bres = true;
        try {
            bres = setWifiApEnabled(manager, wifiConfiguration, true);
            LPLog.d(TAG, "openWifiAp ： bres = " + bres);
        } catch (Exception e) {
            bres = false;
        }
        return bres;
    }

    /**
     * 关闭wifi热点
     */
    public static boolean closeWifiAp(WifiManager manager) {
        boolean bres = true;
        try {
            // The current hotspot configuration is passed along, and it is null when that lookup
            // fails.
            bres = setWifiApEnabled(manager, getWifiApConfiguration(manager), false);
            LPLog.d(TAG, "closeWifiAp ： bres = " + bres);
        } catch (Exception e) {
            bres = false;
        }
        return bres;
    }
}
