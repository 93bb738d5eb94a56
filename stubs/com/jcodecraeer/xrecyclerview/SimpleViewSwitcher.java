// Replacement for com.jcodecraeer:xrecyclerview's SimpleViewSwitcher (library not served):
// the frame that holds the load-more footer's progress view (child 0).
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.widget.FrameLayout;

public class SimpleViewSwitcher extends FrameLayout {

    public SimpleViewSwitcher(Context context) {
        super(context);
    }
}
