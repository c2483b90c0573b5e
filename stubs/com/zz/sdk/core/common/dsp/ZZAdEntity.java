// Stand-in for the ad SDK's ZZAdEntity (not served here): an ad's type, as a success would carry it.
package com.zz.sdk.core.common.dsp;

import java.io.Serializable;

public class ZZAdEntity implements Serializable {
    int dspType;

    public int getDspType() {
        return dspType;
    }
}
