package com.solmerel.voice.nw.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// TODO(issue 4): the real bar; this only compiles.
public class RangeSeekBar extends View {

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultColor(int color) {
    }

    public void setNotifyWhileDragging(boolean notify) {
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean cutting);
    }
}
