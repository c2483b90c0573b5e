// Stand-in for the ad SDK's RequestManager (not served here): no ad network, so every request
// fails and nothing is shown.
package com.dbs;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zz.sdk.core.DspAdApi;

public class RequestManager {
    public static void commonRequest(int type, ViewGroup container, DspAdApi.ICallback callback) {
        callback.onFail("no ad network in this build", new Bundle());
    }
}
