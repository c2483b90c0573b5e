// Stand-in for the ad SDK's ShareprefereUtil (not served here): int values in SharedPreferences.
package com.dbs;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareprefereUtil {
    private final SharedPreferences m_prefs;

    private ShareprefereUtil(Context context) {
        m_prefs = context.getApplicationContext().getSharedPreferences("dsp", Context.MODE_PRIVATE);
    }

    public static ShareprefereUtil getInstance(Context context) {
        return new ShareprefereUtil(context);
    }

    public int getData(String key, int defaultValue) {
        return m_prefs.getInt(key, defaultValue);
    }

    public void saveData(String key, int value) {
        m_prefs.edit().putInt(key, value).apply();
    }
}
