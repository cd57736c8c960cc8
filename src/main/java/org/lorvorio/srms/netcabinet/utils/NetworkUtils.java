/*
 * Static connectivity check that delegates to a new NetWorkUtils built on the given context for
 * each call.
 */
package org.lorvorio.srms.netcabinet.utils;

import android.content.Context;

import org.lorvorio.srms.netcabinet.utils.update.utils.NetWorkUtils;

/**
 * 网络工具类
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        return new NetWorkUtils(context).isConnected();
    }
}
