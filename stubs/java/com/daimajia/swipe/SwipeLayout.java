// Stand-in of the swipe library (not served), written for this app from its callers.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The first child is the bottom view, lying at the right edge, and the last child is the
 * surface. Dragging the surface to the left reveals the bottom view; released past half of its
 * width the row stays open, else it closes. A tap that is no drag reaches the children.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    ShowMode mShowMode = ShowMode.PullOut;
    int mTouchSlop;
    float mDownX, mDownY;
    float mDownOffset;
    // 0 closed, minus the bottom view's width open.
    float mOffset;
    boolean mDragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        setOffset(mOffset);
    }

    public void open() {
        setOffset(-getChildAt(0).getWidth());
    }

    public void close() {
        setOffset(0);
    }

    private void setOffset(float offset) {
        View bottomView = getChildAt(0);
        mOffset = Math.max(-bottomView.getWidth(), Math.min(0, offset));
        getChildAt(getChildCount() - 1).setTranslationX(mOffset);
        // LayDown leaves the bottom view under the surface; PullOut pulls it in from the right
        // edge next to the surface.
        bottomView.setTranslationX(mShowMode == ShowMode.PullOut ? bottomView.getWidth() + mOffset : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(mOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev);
        return true;
    }

    /**
     * Moves the surface once the touch goes sideways past the touch slop, and returns whether it
     * is being dragged.
     */
    private boolean drag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // Keeps the list from scrolling while the row is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    setOffset(mDownOffset + dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (-mOffset > getChildAt(0).getWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                }
                mDragging = false;
                break;
        }
        return mDragging;
    }
}
