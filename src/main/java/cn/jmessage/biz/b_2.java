/*
 * Holds the SDK-wide state that the download and guard code reads: the application context and the
 * media server's base address.
 */
package cn.jmessage.biz;

import android.content.Context;

public class b_2 {

    /** the application context the SDK was set up with; null until it is set up */
    public static Context j;

    /** the media server's address, as http://host:port; media ids are paths below it */
    public static String mediaServerUrl;
}
