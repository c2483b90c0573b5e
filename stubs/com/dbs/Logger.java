// Stand-in for the ad SDK's Logger (not served here): writes to android.util.Log.
package com.dbs;

import android.util.Log;

public class Logger {
    public static void e(String message) {
        Log.e("Logger", message);
    }
}
