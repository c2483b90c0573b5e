// Stand-in for the ad SDK's ToastUtils (not served here): shows a short toast.
package com.zz.sdk.framework.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
