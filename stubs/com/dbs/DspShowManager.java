// Stand-in for the ad SDK's DspShowManager (not served here): it counts nothing and allows every
// request, which the stand-in RequestManager then answers with no ad.
package com.dbs;

import android.content.Context;

public class DspShowManager {
    private static DspShowManager s_instance;

    public static DspShowManager getInstance(Context context) {
        if (s_instance == null) s_instance = new DspShowManager();
        return s_instance;
    }

    public void addDayOpen() {
    }

    public boolean show(int type) {
        return true;
    }
}
