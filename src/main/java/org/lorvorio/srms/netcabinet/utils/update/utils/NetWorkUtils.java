/*
 * Reports whether the device has an active network and whether it is Wi-Fi. It reads the active
 * NetworkInfo once, in the constructor, so an existing instance keeps answering from that snapshot
 * even if connectivity changes later.
 */
package org.lorvorio.srms.netcabinet.utils.update.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    private Context mContext;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    public NetWorkUtils(Context context) {
        this.mContext = context;
        this.connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when no network is active; isConnected treats null
        // as not connected, and getNetType relies on that check before calling getType.
        this.networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 判断当前是否存在网络连接
     */
    public boolean isConnected() {
        return networkInfo != null &&
                networkInfo.isConnected();
    }

    /**
     * 获取当前网络类型
     * @return
     * 0 - 无连接
     * 1 - wifi连接
     * 2 - 其他网络连接
     */
    public int getNetType() {
        if (!isConnected()) {
            return 0;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
