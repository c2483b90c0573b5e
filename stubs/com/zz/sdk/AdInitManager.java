// Stand-in for the ad SDK's AdInitManager (not served here): there is no ad network to set up.
package com.zz.sdk;

import android.content.Context;

public class AdInitManager {
    private static AdInitManager s_instance;

    public static AdInitManager getInstance(Context context) {
        if (s_instance == null) s_instance = new AdInitManager();
        return s_instance;
    }

    public void init() {
    }
}
