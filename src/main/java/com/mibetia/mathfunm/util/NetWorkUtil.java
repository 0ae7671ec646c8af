/*
 * Reports whether the device currently has a connected active network, using the connectivity
 * service.
 */
package com.mibetia.mathfunm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    public static boolean netWorkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network at all, info is null and the answer is false.
        return info != null && info.isConnected();
    }
}
