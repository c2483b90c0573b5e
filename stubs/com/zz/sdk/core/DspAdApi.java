// Stand-in for the ad SDK's DspAdApi (not served here): the callback of an ad request.
package com.zz.sdk.core;

import android.os.Bundle;

public class DspAdApi {
    public interface ICallback {
        void onSuccess(String message, Bundle bundle);

        void onFail(String message, Bundle bundle);
    }
}
