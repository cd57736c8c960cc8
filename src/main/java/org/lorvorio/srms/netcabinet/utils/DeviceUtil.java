/*
 * Gives the storage cabinet an identifier. A device code saved in preferences takes priority;
 * otherwise the system's Android id is used.
 */
package org.lorvorio.srms.netcabinet.utils;

import android.content.Context;
import android.provider.Settings;

import org.lorvorio.srms.netcabinet.App;

/**
 * 设备工具类
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * 存储柜设备编码: the DEVICE_CODE kept in the "NetCabinet" preferences, else the Android id.
     */
    public static String getDeviceId() {
        Context context = App.getAppContext();
        // The default is an empty string, so a missing key and a saved empty value take the same
        // path.
        String deviceCode = context.getSharedPreferences("NetCabinet", Context.MODE_PRIVATE)
                .getString("DEVICE_CODE", "");
        // Only a non-empty saved code wins; otherwise the Android id is returned.
        if (StringUtils.isNotEmpty(deviceCode)) {
            return deviceCode;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
