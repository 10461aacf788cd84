package com.solmerel.voice.nw.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmerel.voice.nw.helpers.PixelUtil;

/**
 * Two thumbs over the waveform that pick a range in percent (0 to 100) of its width. The parts
 * outside the range are shaded in the default color, so the waveform inside stays clear.
 */
public class RangeSeekBar extends View {

    private static final int NONE = 0;
    private static final int MIN = 1;
    private static final int MAX = 2;

    Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint shadePaint = new Paint();
    int thumbWidth;

    int minValue = 0;
    int maxValue = 100;
    int pressedThumb = NONE;
    boolean notifyWhileDragging = false;
    OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = PixelUtil.dpToPx(context, 12);
        setDefaultColor(0xFFFFFFFF);
    }

    public void setDefaultColor(int color) {
        thumbPaint.setColor(color);
        shadePaint.setColor(color);
        shadePaint.setAlpha(90);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    private float valueToX(int value) {
        return getWidth() * value / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float minX = valueToX(minValue);
        float maxX = valueToX(maxValue);
        canvas.drawRect(0, 0, minX, getHeight(), shadePaint);
        canvas.drawRect(maxX, 0, getWidth(), getHeight(), shadePaint);
        // Each thumb lies inside the range, so both stay whole at the edges of the view.
        canvas.drawRect(minX, 0, minX + thumbWidth, getHeight(), thumbPaint);
        canvas.drawRect(maxX - thumbWidth, 0, maxX, getHeight(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float dMin = Math.abs(x - valueToX(minValue));
                float dMax = Math.abs(x - valueToX(maxValue));
                // Thumbs on one spot: the one that still has room to move is taken.
                pressedThumb = dMin < dMax || (dMin == dMax && minValue > 50) ? MIN : MAX;
                if (Math.min(dMin, dMax) > thumbWidth * 2) {
                    pressedThumb = NONE;
                }
                return pressedThumb != NONE;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == NONE) {
                    return false;
                }
                int value = Math.max(0, Math.min(100, Math.round(x * 100 / getWidth())));
                if (pressedThumb == MIN) {
                    minValue = Math.min(value, maxValue);
                } else {
                    maxValue = Math.max(value, minValue);
                }
                invalidate();
                if (notifyWhileDragging && mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, minValue, maxValue, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == NONE) {
                    return false;
                }
                pressedThumb = NONE;
                invalidate();
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, minValue, maxValue, false);
                }
                return true;
        }
        return false;
    }

    /**
     * minValue and maxValue are Integer percents. cutting is true while a thumb is dragged and
     * false once it is let go.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean cutting);
    }
}
