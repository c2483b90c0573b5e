// Stand-in for the ad SDK's CloseView (not served here): a TextView showing a close word.
package com.zz.sdk.core.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class CloseView extends TextView {
    public CloseView(Context context) {
        super(context);
        setText("Close");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }
}
