// Stand-in for the rangeseekbar library (not served here): told of the new pair of values.
package com.rana.rangeseekbar;

import android.view.View;

public interface OnRangeChangeListener {
    void setRangeChangeListener(View rangeBar, double leftMin, double rightMax);
}
