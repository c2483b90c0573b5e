// Stand-in for the ad SDK's DrawUtils (not served here): dp to pixels.
package com.zz.sdk.framework.utils;

import android.content.Context;

public class DrawUtils {
    public static int calculateWidth(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
