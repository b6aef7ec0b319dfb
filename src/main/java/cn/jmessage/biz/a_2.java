/*
 * Reports whether an active network is connected, using the context kept in b_2.j; calling it
 * while b_2.j is null throws a NullPointerException.
 */
package cn.jmessage.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class a_2 {

    /** true when the device has a connected network */
    public static boolean h() {
        ConnectivityManager manager = (ConnectivityManager) b_2.j.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which gives false.
        return info != null && info.isConnected();
    }
}
