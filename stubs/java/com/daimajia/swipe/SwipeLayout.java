package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// TODO(issue 7)
public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
    }
}
